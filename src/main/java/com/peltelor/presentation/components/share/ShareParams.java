package com.peltelor.presentation.components.share;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Share payload passed to ShareActivity through a Parcel.
 */
public class ShareParams implements Parcelable {

    /**
     * Platform keys used by the dialog, the factory and WeixinShare's scene choice.
     */
    public static final String WECHAT = "wechat";
    public static final String WECHAT_PYQ = "wechat_pyq";//朋友圈
    public static final String WECHAT_MIN = "wechat_min";//小程序
    public static final String SINA = "sina";
    public static final String QQ = "qq";
    public static final String QQ_ZONE = "qqzone";

    public static final String IMAGE_TEXT = "image_text";
    public static final String IMAGE = "image";
    public static final String WEB_PAGE = "web_page";

    public String description;
    public byte[] imageData;//图片的二进制数据
    public String url;//.图片的url地址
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

    public ShareParams() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.description);
        // A null array is written so that createByteArray returns null on the read side.
        dest.writeByteArray(this.imageData);
        dest.writeString(this.url);
        dest.writeString(this.videoUrl);
        dest.writeString(this.extra);
        dest.writeString(this.nickname);
        dest.writeString(this.title);
        dest.writeString(this.extraInfo);
        dest.writeString(this.platform);
        dest.writeString(this.webpageUrl);
        dest.writeString(this.miniProgramPath);
        dest.writeString(this.cid);
        dest.writeString(this.extraData);
    }

    protected ShareParams(Parcel in) {
        this.description = in.readString();
        this.imageData = in.createByteArray();
        this.url = in.readString();
        this.videoUrl = in.readString();
        this.extra = in.readString();
        this.nickname = in.readString();
        this.title = in.readString();
        this.extraInfo = in.readString();
        this.platform = in.readString();
        this.webpageUrl = in.readString();
        this.miniProgramPath = in.readString();
        this.cid = in.readString();
        this.extraData = in.readString();
    }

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
