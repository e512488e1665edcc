/*
 * Holds the text and URL fields of one house ad and carries them across a Parcel. The public
 * constructor sets ten fields once; trackingId and bannerEnabled stay null and false until their
 * setters run. writeToParcel and the Parcel constructor handle the same twelve values in the same
 * order, and CREATOR relies on that order to rebuild an instance. Each hasX check treats null and
 * the empty string alike, and the media accessors read the image field.
 */
package androidx.appsupport.madnetwork.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One house ad of the ad list. The image and the media of a native ad are one field.
 */
public class NativeMAdDetails implements Parcelable {

    private final String packageName;
    private final String title;
    private final String body;
    private final String iconUrl;
    private final String imageUrl;
    private final String videoUrl;
    private final String clickUrl;
    private final String callToAction;
    private final String sponsoredText;
    private final String bannerUrl;
    /**
     * Not final because it is set after construction, and it is kept through parceling.
     */
    private String trackingId;
    /**
     * Runtime state: set only when a preloading banner fetch cached the banner image.
     */
    private boolean bannerEnabled;

    public NativeMAdDetails(String packageName, String title, String body, String iconUrl,
                            String imageUrl, String videoUrl, String clickUrl, String callToAction,
                            String sponsoredText, String bannerUrl) {
        this.packageName = packageName;
        this.title = title;
        this.body = body;
        this.iconUrl = iconUrl;
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
        this.clickUrl = clickUrl;
        this.callToAction = callToAction;
        this.sponsoredText = sponsoredText;
        this.bannerUrl = bannerUrl;
    }

    /**
     * Must read in exactly the order writeToParcel writes; adding or moving a field on one side
     * only shifts every later value.
     */
    protected NativeMAdDetails(Parcel in) {
        packageName = in.readString();
        title = in.readString();
        body = in.readString();
        iconUrl = in.readString();
        imageUrl = in.readString();
        videoUrl = in.readString();
        clickUrl = in.readString();
        callToAction = in.readString();
        sponsoredText = in.readString();
        bannerUrl = in.readString();
        trackingId = in.readString();
        // The boolean travels as an int; any nonzero value reads as true, matching the 1 or 0
        // written below.
        bannerEnabled = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(iconUrl);
        dest.writeString(imageUrl);
        dest.writeString(videoUrl);
        dest.writeString(clickUrl);
        dest.writeString(callToAction);
        dest.writeString(sponsoredText);
        dest.writeString(bannerUrl);
        dest.writeString(trackingId);
        dest.writeInt(bannerEnabled ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // 0: none of the written values is a file descriptor.
        return 0;
    }

    /**
     * Required by Parcelable: createFromParcel rebuilds one ad through the Parcel constructor, and
     * newArray makes typed arrays.
     */
    public static final Creator<NativeMAdDetails> CREATOR = new Creator<NativeMAdDetails>() {
        @Override
        public NativeMAdDetails createFromParcel(Parcel in) {
            return new NativeMAdDetails(in);
        }

        @Override
        public NativeMAdDetails[] newArray(int size) {
            return new NativeMAdDetails[size];
        }
    };

    public String getPackageName() { return packageName; }

    /**
     * Null and "" both give false; a title of only spaces counts as present, since isEmpty does
     * not trim.
     */
    public boolean hasTitle() { return !TextUtils.isEmpty(title); }
    public String getTitle() { return title; }

    public boolean hasBody() { return !TextUtils.isEmpty(body); }
    public String getBody() { return body; }

    public boolean hasIcon() { return !TextUtils.isEmpty(iconUrl); }
    public String getIconUrl() { return iconUrl; }

    public boolean hasImage() { return !TextUtils.isEmpty(imageUrl); }
    public String getImageUrl() { return imageUrl; }

    /**
     * Media and image share imageUrl, so hasMedia and hasImage always agree.
     */
    public boolean hasMedia() { return hasImage(); }
    public String getMediaUrl() { return imageUrl; }

    public boolean hasVideo() { return !TextUtils.isEmpty(videoUrl); }
    public String getVideoUrl() { return videoUrl; }

    public String getClickUrl() { return clickUrl; }

    public boolean hasCallToAction() { return !TextUtils.isEmpty(callToAction); }
    public String getCallToAction() { return callToAction; }

    public boolean hasSponsoredText() { return !TextUtils.isEmpty(sponsoredText); }
    public String getSponsoredText() { return sponsoredText; }

    public boolean hasBanner() { return !TextUtils.isEmpty(bannerUrl); }
    public String getBannerUrl() { return bannerUrl; }

    public boolean isBannerEnabled() { return bannerEnabled; }
    /**
     * Plain setter; the caller decides when the banner counts as cached.
     */
    public void setBannerEnabled(boolean bannerEnabled) { this.bannerEnabled = bannerEnabled; }

    public void setTrackingId(String trackingId) { this.trackingId = trackingId; }
}
