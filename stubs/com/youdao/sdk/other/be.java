// Stand-in for an internal type of the ad SDK (com.youdao.sdk.other.be), whose code is not in this project:
// the common type of the download option classes.
package com.youdao.sdk.other;

public interface be {
}
