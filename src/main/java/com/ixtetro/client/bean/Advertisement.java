/*
 * Holds one advertisement record, mapped to and from JSON by fastjson, with getters and setters
 * for its fields. Two methods do more. getLocalizedLink chooses a shopping link from the current
 * app language and installed apps, falling back to link or link_en. loadShareData parses the
 * stored shareData JSON text into a ShareData object on each call.
 */
package com.ixtetro.client.bean;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.ixtetro.common.IJsonable;
import com.ixtetro.icontrol.util.AppUtil;
import com.ixtetro.icontrol.entity.Language;

import java.util.Date;

/**
 * Fixes the order in which fastjson writes these nine listed fields.
 */
@JSONType(orders = {"id", "name", "name_en", "type", "level", "begin", "end", "img_url", "img_url_en"})
public class Advertisement implements IJsonable {
    @JSONField(name = "id")
    String id;

    @JSONField(name = "name")
    String name;

    // English counterpart of name; the same _en suffix pairs link, detail and img_url with their
    // English versions.
    @JSONField(name = "name_en")
    String name_en;

    @JSONField(name = "link")
    String link;

    @JSONField(name = "link_en")
    String link_en;

    // Store-specific links read by getLocalizedLink. link and link_en are the fallbacks when the
    // chosen store link is null or empty.
    @JSONField(name = "link_taobao")
    String link_taobao;

    @JSONField(name = "link_tianmao")
    String link_tianmao;

    @JSONField(name = "link_jd")
    String link_jd;

    @JSONField(name = "link_amazon")
    String link_amazon;

    @JSONField(name = "link_ebay")
    String link_ebay;

    @JSONField(name = "link_aliexpress")
    String link_aliexpress;


    @JSONField(name = "detail")
    String detail;

    @JSONField(name = "detail_en")
    String detail_en;

    @JSONField(name = "remarks")
    String remarks;

    @JSONField(name = "img_url")
    String img_url;

    @JSONField(name = "img_url_en")
    String img_url_en;

    @JSONField(name = "ad_link")
    String ad_link;

    @JSONField(name = "type")
    int type;

    @JSONField(name = "level")
    int level;

    @JSONField(name = "group")
    int group;

    @JSONField(name = "begin")
    Date begin;

    @JSONField(name = "end")
    Date end;

    @JSONField(name = "pkg_names")
    String pkg_names;

    @JSONField(name = "lang")
    String lang;

    @JSONField(name = "share")
    String share;

    // Primitive booleans such as this one keep Java's default of false when their key is absent
    // from the JSON.
    @JSONField(name = "deleted")
    boolean deleted;


    @JSONField(name = "clicked")
    private boolean clicked;

    @JSONField(name = "virtual_click")
    private boolean virtual_click;

    // The JSON key wifi_only maps onto the camel-case field wifiOnly.
    @JSONField(name = "wifi_only")
    private boolean wifiOnly;

    // These fields carry no JSONField annotation, so their JSON names follow the getter and setter
    // property names.
    String app_page;

    String page_params;

    String user_tags;

    //广告对应的ShareData，json格式
    String shareData;


    // The no-argument constructor lets fastjson create an instance before filling in its fields.
    public Advertisement() {

    }


    public String getAd_link() {
        return ad_link;
    }

    public String getApp_page() {
        return app_page;
    }

    public Date getBegin() {
        return begin;
    }

    public String getDetail() {
        return detail;
    }

    public String getDetail_en() {
        return detail_en;
    }

    public Date getEnd() {
        return end;
    }

    public int getGroup() {
        return group;
    }

    public String getId() {
        return id;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getImg_url_en() {
        return img_url_en;
    }

    public String getLang() {
        return lang;
    }

    public int getLevel() {
        return level;
    }

    public String getLink() {
        return link;
    }

    public String getLink_aliexpress() {
        return link_aliexpress;
    }

    public String getLink_amazon() {
        return link_amazon;
    }

    public String getLink_ebay() {
        return link_ebay;
    }

    public String getLink_en() {
        return link_en;
    }

    public String getLink_jd() {
        return link_jd;
    }

    public String getLink_taobao() {
        return link_taobao;
    }

    public String getLink_tianmao() {
        return link_tianmao;
    }

    // For simplified or traditional Chinese, the first non-empty link among tianmao, jd and taobao
    // wins. If that choice is null or empty, link is returned. For any other language, the eBay
    // link is used when the eBay app is installed, otherwise the AliExpress link. link_en is the
    // fallback. Example: with Chinese, a null tianmao link and a jd link of "x", the result is
    // "x".
    public String getLocalizedLink(Context context) {
        Language language = Language.getCurrent();
        String adLink = null;
        if (language == Language.SIMPLIFIED_CHINESE || language == Language.TRADITIONAL_CHINESE) {
            boolean isTaobaoInstalled = AppUtil.isAppInstalled(context, "com.taobao.taobao");
            boolean isTmallInstalled = AppUtil.isAppInstalled(context, "com.tmall.wireless");
            if (getLink_tianmao() != null && !getLink_tianmao().equals("")) {
                adLink = getLink_tianmao();
            } else if (getLink_jd() != null && !getLink_jd().equals("")) {
                adLink = getLink_jd();
            } else {
                // Taobao is chosen without an emptiness check, so a null or empty value here falls
                // through to the check below.
                adLink = getLink_taobao();
            }


            if (adLink != null && !adLink.equals("")) {
                return adLink;
            }
            return link;

        } else {

            boolean isEbayInstalled = AppUtil.isAppInstalled(context, "com.ebay.mobile");
            boolean isAliExpressInstalled = AppUtil.isAppInstalled(context, "com.alibaba.aliexpresshd");

            // Example: in English with eBay not installed and an empty AliExpress link, the check
            // below returns link_en.
            if (isEbayInstalled) {
                adLink = getLink_ebay();
            } else if (isAliExpressInstalled) {
                adLink = getLink_aliexpress();
            } else {

                adLink = getLink_aliexpress();
            }

            // An empty string counts as missing, just like null.
            if (adLink != null && !adLink.equals("")) {
                return adLink;
            }
            return link_en;

        }

    }

    public String getName() {
        return name;
    }

    public String getName_en() {
        return name_en;
    }

    public String getPage_params() {
        return page_params;
    }

    public String getPkg_names() {
        return pkg_names;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getShare() {
        return share;
    }

    public String getShareData() {
        return shareData;
    }

    public int getType() {
        return type;
    }

    public String getUser_tags() {
        return user_tags;
    }

    // Boolean accessors use the is-prefix, which fastjson reads as the clicked, virtual_click and
    // wifiOnly properties.
    public boolean isClicked() {
        return clicked;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isVirtual_click() {
        return virtual_click;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    // Returns null both when no shareData text is stored and when parsing it fails, so callers
    // must handle null in either case.
    public ShareData loadShareData() {
        if (shareData == null) {
            return null;
        }

        ShareData shareData = null;
        try {
            // The local variable shadows the field, so the raw JSON text is read through
            // this.shareData; the result is parsed fresh on each call and not kept.
            shareData = JSON.parseObject(this.shareData, ShareData.class);
            return shareData;
        } catch (Exception e) {
            return null;
        }
    }

    public void setAd_link(String ad_link) {
        this.ad_link = ad_link;
    }

    public void setApp_page(String app_page) {
        this.app_page = app_page;
    }

    public void setBegin(Date begin) {
        this.begin = begin;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setDetail_en(String detail_en) {
        this.detail_en = detail_en;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setImg_url_en(String img_url_en) {
        this.img_url_en = img_url_en;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLink_aliexpress(String link_aliexpress) {
        this.link_aliexpress = link_aliexpress;
    }

    public void setLink_amazon(String link_amazon) {
        this.link_amazon = link_amazon;
    }

    public void setLink_ebay(String link_ebay) {
        this.link_ebay = link_ebay;
    }

    public void setLink_en(String link_en) {
        this.link_en = link_en;
    }

    public void setLink_jd(String link_jd) {
        this.link_jd = link_jd;
    }

    public void setLink_taobao(String link_taobao) {
        this.link_taobao = link_taobao;
    }

    public void setLink_tianmao(String link_tianmao) {
        this.link_tianmao = link_tianmao;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public void setPage_params(String page_params) {
        this.page_params = page_params;
    }

    public void setPkg_names(String pkg_names) {
        this.pkg_names = pkg_names;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setShare(String share) {
        this.share = share;
    }

    // Stores only the raw JSON text; nothing is parsed until loadShareData is called.
    public void setShareData(String shareData) {
        this.shareData = shareData;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUser_tags(String user_tags) {
        this.user_tags = user_tags;
    }

    public void setVirtual_click(boolean virtual_click) {
        this.virtual_click = virtual_click;
    }

    public void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }
}
