package com.mitano.newseye.bean;

/**
 * The answer to adding or updating a post: the post's id.
 */
public class PublishResult {
    private String id;
}
