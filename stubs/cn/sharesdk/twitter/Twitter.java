// Stand-in for ShareSDK (stubs/): the Twitter platform's name and share parameters.
package cn.sharesdk.twitter;

import cn.sharesdk.framework.Platform;

public class Twitter {

    public static final String NAME = "Twitter";

    public static class ShareParams extends Platform.ShareParams {
    }
}
