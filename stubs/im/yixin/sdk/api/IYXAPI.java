// Stand-in for the Yixin open SDK's IYXAPI (im.yixin.sdk.api), which no registry serves.
package im.yixin.sdk.api;

public interface IYXAPI {
    boolean isYXAppInstalled();
}
