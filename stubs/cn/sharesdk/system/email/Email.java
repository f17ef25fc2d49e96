// Stand-in for ShareSDK (stubs/): the Email platform's name and share parameters.
package cn.sharesdk.system.email;

import cn.sharesdk.framework.Platform;

public class Email {

    public static final String NAME = "Email";

    public static class ShareParams extends Platform.ShareParams {
    }
}
