// Stand-in for ShareSDK (stubs/): the Facebook platform's name and share parameters.
package cn.sharesdk.facebook;

import cn.sharesdk.framework.Platform;

public class Facebook {

    public static final String NAME = "Facebook";

    public static class ShareParams extends Platform.ShareParams {
    }
}
