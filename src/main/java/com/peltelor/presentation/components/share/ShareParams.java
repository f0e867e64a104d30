/*
 * Parcelable bundle of everything a share can carry: target platform, content kind, text, image
 * bytes or path, links and mini program data. Callers fill the public fields directly;
 * writeToParcel flattens them and the protected Parcel constructor rebuilds them field by field.
 */
package com.peltelor.presentation.components.share;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareParams implements Parcelable {

    /**
     * Platform keys compared against platform by ShareDialog, ShareFactory and WeixinShare;
     * changing a value changes the routing.
     */
    public static final String WECHAT = "wechat";
    public static final String WECHAT_PYQ = "wechat_pyq";//朋友圈
    public static final String WECHAT_MIN = "wechat_min";//小程序
    public static final String SINA = "sina";
    public static final String QQ = "qq";
    public static final String QQ_ZONE = "qqzone";

    /**
     * Values meant for shareType.
     */
    public static final String IMAGE_TEXT = "image_text";
    public static final String IMAGE = "image";
    public static final String WEB_PAGE = "web_page";

    public String shareType;//IMAGE_TEXT, IMAGE or WEB_PAGE
    public String description;//分享的文字
    /**
     * Sent as the full image for Weibo and WeChat image shares and as the thumbnail for WeChat web
     * page, video and mini program cards.
     */
    public byte[] imageData;//图片的二进制数据
    public String imagePath;//图片的url地址或本地路径
    public String videoUrl;//视频的 url 地址
    public String extra;
    public String nickname;
    public String title;
    public String extraInfo;
    public String extraData;
    public String platform;//平台名称
    public String cid;
    public String webpageUrl;//网页的url地址
    public String miniProgramUrl;//小程序分享卡片跳转网页地址
    public String miniProgramPath;//小程序的页面路径
    public String targetMin;
    public String targetPublic;
    public String extraKey;
    public String extraValue;

    public ShareParams() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format. It differs from the declaration order (platform
        // comes before webpageUrl, cid and extraData near the end), and the Parcel constructor
        // must read the same 19 values in exactly this sequence or every later field shifts.
        dest.writeString(this.shareType);
        dest.writeString(this.description);
        // A null array is written with a length marker, so createByteArray can restore null.
        dest.writeByteArray(this.imageData);
        dest.writeString(this.imagePath);
        dest.writeString(this.videoUrl);
        dest.writeString(this.extra);
        dest.writeString(this.nickname);
        dest.writeString(this.title);
        dest.writeString(this.extraInfo);
        dest.writeString(this.platform);
        dest.writeString(this.webpageUrl);
        dest.writeString(this.miniProgramUrl);
        dest.writeString(this.miniProgramPath);
        dest.writeString(this.cid);
        dest.writeString(this.extraData);
        dest.writeString(this.targetMin);
        dest.writeString(this.targetPublic);
        dest.writeString(this.extraKey);
        dest.writeString(this.extraValue);
    }

    /**
     * Mirrors writeToParcel one to one; a new field needs a write there and a read here at the
     * same position.
     */
    protected ShareParams(Parcel in) {
        this.shareType = in.readString();
        this.description = in.readString();
        this.imageData = in.createByteArray();
        this.imagePath = in.readString();
        this.videoUrl = in.readString();
        this.extra = in.readString();
        this.nickname = in.readString();
        this.title = in.readString();
        this.extraInfo = in.readString();
        this.platform = in.readString();
        this.webpageUrl = in.readString();
        this.miniProgramUrl = in.readString();
        this.miniProgramPath = in.readString();
        this.cid = in.readString();
        this.extraData = in.readString();
        this.targetMin = in.readString();
        this.targetPublic = in.readString();
        this.extraKey = in.readString();
        this.extraValue = in.readString();
    }

    /**
     * Required by Parcelable so Android can rebuild single instances and arrays.
     */
    public static final Creator<ShareParams> CREATOR = new Creator<ShareParams>() {
        @Override
        public ShareParams createFromParcel(Parcel source) {
            return new ShareParams(source);
        }

        @Override
        public ShareParams[] newArray(int size) {
            return new ShareParams[size];
        }
    };
}
