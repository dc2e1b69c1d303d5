package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's message: a media object with title, description and thumbnail.
 */
public class WXMediaMessage {
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public byte[] thumbData;
    public String title;
    public String description;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
