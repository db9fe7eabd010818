// Stand-in for the rewarded-video ad service behind Get Credits row 8 (showSupersonicAd): the
// first commit has no ad code and there is no ad service here, so no video is ever available.
package ads;

public class SupersonicAds {

    public static boolean isRewardedVideoAvailable() {
        return false;
    }
}
