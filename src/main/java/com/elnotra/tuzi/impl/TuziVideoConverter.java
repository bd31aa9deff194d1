/*
 * Maps video data from two sources, Tuzi and Youku, onto one set of Tuzi beans, and resolves
 * category and tag codes from bundled asset files. The parse...Result methods switch on
 * VideoSource. Tuzi JSON is parsed straight into Tuzi beans. Youku JSON is parsed by fastjson into
 * Youku beans, then copied field by field into Tuzi beans by the convertYouku methods. The three
 * category lookups all go through loadBigCategories, which reads each source's asset text into a
 * static cache field and parses it again on every call. A Wi-Fi check and a generic asset reader
 * sit here as static helpers.
 */
package com.elnotra.tuzi.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.IControlApplication;
import com.elnotra.tuzi.entity.TuziVideoBean;
import com.elnotra.tuzi.entity.TuziVideoBigCategoryBean;
import com.elnotra.tuzi.entity.TuziVideoBigCategoryDataBean;
import com.elnotra.tuzi.entity.TuziVideoBigCategoryTagsBean;
import com.elnotra.tuzi.entity.TuziVideoDataBean;
import com.elnotra.tuzi.entity.TuziVideoItemBean;
import com.elnotra.tuzi.entity.TuziVideoTvsBean;
import com.elnotra.tuzi.entity.TuziVideoTvsDataBean;
import com.elnotra.tuzi.entity.TuziVideoTvsItemBean;
import com.elnotra.tuzi.entity.VideoSource;
import com.elnotra.util.TextUtil;
import com.elnotra.video.youku.entity.YouKuSearchListBean;
import com.elnotra.video.youku.entity.YouKuSearchSuggestListBean;
import com.elnotra.video.youku.entity.YouKuSearchVideoBean;
import com.elnotra.video.youku.entity.YouKuVideoBean;
import com.elnotra.video.youku.entity.YouKuVideoDetailBean;
import com.elnotra.video.youku.entity.YouKuVideoListBean;
import com.elnotra.video.youku.entity.YouKuVideoTvBean;
import com.elnotra.video.youku.entity.YouKuVideoTvsListBean;
import com.ixtetro.icontrol.BaseRemoteActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TuziVideoConverter {
    /**
     * Raw category asset text for each source, filled lazily by loadBigCategories and shared by
     * every caller for the life of the process. Only null triggers a read, so whatever
     * readAssetText returns stays cached, even the empty string it gives on a failed read.
     */
    public static String cachedTuziCategoryJson = null;
    public static String cachedYoukuCategoryJson = null;

    public static TuziVideoBean parseTuziVideoBean(String json){
        return JSON.parseObject(json,TuziVideoBean.class);
    }
    public static TuziVideoBigCategoryBean parseTuziBigCategoryBean(String json){
        return JSON.parseObject(json,TuziVideoBigCategoryBean.class);
    }
    public static TuziVideoTvsBean parseTuziVideoTvsBean(String json){
        return JSON.parseObject(json,TuziVideoTvsBean.class);
    }
    public static YouKuVideoListBean parseYoukuVideoListBean(String json){
        return JSON.parseObject(json,YouKuVideoListBean.class);
    }
    public static YouKuSearchListBean parseYoukuSearchListBean(String json){
        return JSON.parseObject(json,YouKuSearchListBean.class);
    }
    /**
     * Unlike the sibling parsers, a fastjson failure here is logged and turned into a null result
     * instead of propagating; convertYoukuVideoTvsList checks for that null and passes it on.
     */
    public static YouKuVideoTvsListBean parseYoukuVideoTvsListBean(String json){
        YouKuVideoTvsListBean bean=null;
        try {
            bean=JSON.parseObject(json,YouKuVideoTvsListBean.class);
        } catch (Exception e) {
            Log.e("转换",e.toString());
        }
        return bean;
    }
    public static YouKuSearchSuggestListBean parseYoukuSuggestListBean(String json){
        return JSON.parseObject(json,YouKuSearchSuggestListBean.class);
    }
    public static YouKuVideoDetailBean parseYoukuVideoDetailBean(String json){
        return JSON.parseObject(json,YouKuVideoDetailBean.class);
    }


    /**
     * Youku search JSON goes through the Youku search bean and is converted; Tuzi and any other
     * source are parsed directly as a Tuzi bean. A null videoSource throws NullPointerException at
     * the switch, as in every dispatcher here.
     */
    public static TuziVideoBean parseVideoSearchResult(VideoSource videoSource,String json){
        switch (videoSource) {
            case TUZI:
                return parseTuziVideoBean(json);
            case YOUKU:
                return convertYoukuSearch(parseYoukuSearchListBean(json));
            default:
                return parseTuziVideoBean(json);
        }
    }
    public static TuziVideoBean parseVideoListResult(VideoSource videoSource,String json){
        switch (videoSource) {
            case TUZI:
                return parseTuziVideoBean(json);
            case YOUKU:
                return convertYoukuVideoList(parseYoukuVideoListBean(json));
            default:
                return parseTuziVideoBean(json);
        }
    }
    public static TuziVideoTvsBean parseVideoTvsResult(VideoSource videoSource,String json){
        switch (videoSource) {
            case TUZI:
                return parseTuziVideoTvsBean(json);
            case YOUKU:
                return convertYoukuVideoTvsList(parseYoukuVideoTvsListBean(json));
            default:
                return parseTuziVideoTvsBean(json);
        }
    }
    /**
     * Unlike the other dispatchers there is no default branch, so a source other than Tuzi or
     * Youku falls through to a null result.
     */
    public static TuziVideoBean parseSuggestResult(VideoSource videoSource,String json){
        switch (videoSource) {
            case TUZI:
                return parseTuziVideoBean(json);
            case YOUKU:
                return convertYoukuSuggestList(parseYoukuSuggestListBean(json));

        }
        return null;
    }

    /**
     * Youku search results are not paged, so the whole result is reported as page 1 of 1 with the
     * page size equal to the total count. For example, a videototalcount of 37 gives total "37",
     * pageSize "37", and page and pages "1". Status becomes 200 only when Youku reports "success";
     * otherwise it is left unset.
     */
    public static TuziVideoBean convertYoukuSearch(YouKuSearchListBean searchsList) {
        TuziVideoBean tuziVideoBean = new TuziVideoBean();

        if(searchsList.getStatus().equals("success")){
            tuziVideoBean.setStatus(200);
        }
        TuziVideoDataBean videoDataBean = new TuziVideoDataBean();
        videoDataBean.setTotal(String.valueOf(searchsList.getVideototalcount()));

        if(searchsList.getVideototalcount() > 0){
            videoDataBean.setPages("1");
        }else {
            videoDataBean.setPages("1");
        }
        videoDataBean.setPage("1");
        videoDataBean.setPageSize(String.valueOf(searchsList.getVideototalcount()));
        ArrayList<TuziVideoItemBean> arrayList = new ArrayList<TuziVideoItemBean>();
        for (YouKuSearchVideoBean videoBean : searchsList.getVideoinfos()){
            TuziVideoItemBean itemBean = new TuziVideoItemBean();
            itemBean.setVideoSource(VideoSource.YOUKU.getValue());
            itemBean.setVid(videoBean.getVideoid());
            //电视剧，是否完结
            itemBean.setIsend("0");//0：没结束
            itemBean.setName(videoBean.getVideoname());
            //封面
            itemBean.setCover(videoBean.getSmall_vertimgurl());
            itemBean.setTnum("2");
            itemBean.setDesc(videoBean.getVideodescription());
            //处理演员列表
            StringBuilder starringStr = new StringBuilder();
            // Joins the actor names with "/", e.g. ["A", "B", "C"] gives "A/B/C"; a null or empty
            // actor list leaves starring as an empty string, never null.
            if(videoBean.getVideoactors() != null && videoBean.getVideoactors().size() > 0){
                for(int i = 0; i < videoBean.getVideoactors().size(); i++){
                    if(i == 0){
                        starringStr.append(videoBean.getVideoactors().get(i));
                    }else {
                        starringStr.append("/");
                        starringStr.append(videoBean.getVideoactors().get(i));
                    }
                }
            }
            itemBean.setStarring(starringStr.toString());


            arrayList.add(itemBean);
        }
        videoDataBean.setList(arrayList);
        tuziVideoBean.setData(videoDataBean);
        return tuziVideoBean;
    }

    /**
     * Unlike search results, a Youku video list is paged: total, page (pg) and page size (pz) are
     * copied from the response, and the page count is derived from them.
     */
    public static TuziVideoBean convertYoukuVideoList(YouKuVideoListBean youKuVideoListBean) {
        TuziVideoBean tuziVideoBean = new TuziVideoBean();
        if(youKuVideoListBean.getStatus().equals("success")){
            tuziVideoBean.setStatus(200);
        }
        TuziVideoDataBean dataBean = new TuziVideoDataBean();
        dataBean.setTotal(String.valueOf(youKuVideoListBean.getTotal()));
        // Rounds up, e.g. total 45 and pz 20 give "3". A pz of 0 throws
        // ArithmeticException.
        dataBean.setPages(String.valueOf((youKuVideoListBean.getTotal() + youKuVideoListBean.getPz() - 1) / youKuVideoListBean.getPz()));
        dataBean.setPage(String.valueOf(youKuVideoListBean.getPg()));
        dataBean.setPageSize(String.valueOf(youKuVideoListBean.getPz()));

        ArrayList<TuziVideoItemBean> itemList = new ArrayList<TuziVideoItemBean>();
        for(YouKuVideoBean youKuVideoBean : youKuVideoListBean.getResults()){
            TuziVideoItemBean itemBean = new TuziVideoItemBean();
            itemBean.setVideoSource(VideoSource.YOUKU.getValue());
            itemBean.setVid(youKuVideoBean.getShowid());//todo:这个应该是专辑，iContrl中的tvid
            itemBean.setIsend(String.valueOf(youKuVideoBean.getCompleted()));//int型
            itemBean.setYoukuvid(youKuVideoBean.getVid());//todo:标清
            itemBean.setName(youKuVideoBean.getShowname());
            // Prefers the middle vertical image and falls back to the big one only when the middle
            // one is null; an empty middle string is still used.
            itemBean.setCover(youKuVideoBean.getImgv_middle() == null ? youKuVideoBean.getImgv_big() :  youKuVideoBean.getImgv_middle());
            itemBean.setTnum(String.valueOf(youKuVideoBean.getTotal()));// 本剧总集数
            // The updated-episode count is filled only while a show is unfinished (completed 0),
            // taking whatever number TextUtil.extractNumber finds in the middle stripe text;
            // finished shows leave it unset.
            if(youKuVideoBean.getCompleted() == 0){
                itemBean.setUnum(TextUtil.extractNumber(youKuVideoBean.getMiddle_stripe()));// todo:当不是已完结的时候，标识该字段，为已更新集数
            }
            // Duration is expected as minutes:seconds, e.g. "12:34" gives 754 seconds. A value
            // without a colon or with non-numeric parts leaves mins unset.
            String durationStr = youKuVideoBean.getDuration();
            // Only the first two parts are used, and the result, though stored in mins, is a total
            // in seconds; e.g. "1:02:03" gives 1 * 60 + 2 = 62.
            String[] durationStrArray = durationStr.split(":");
            if (durationStrArray.length >= 2) {
                try {
                    String minuteStr = durationStrArray[0];
                    String secondStr = durationStrArray[1];
                    int allSecond = Integer.valueOf(minuteStr) * 60 + Integer.valueOf(secondStr);
                    itemBean.setMins(String.valueOf(allSecond));//todo:时长，可能为空字符串
                } catch (NumberFormatException e) {
                    Log.e("转换", e.toString());
                }
            }

            itemList.add(itemBean);
        }
        dataBean.setList(itemList);
        tuziVideoBean.setData(dataBean);

        return tuziVideoBean;
    }
    /**
     * A null input, which parseYoukuVideoTvsListBean returns on a parse failure, gives null. Each
     * episode carries only id, title, stage number, image and duration, and the duration is cast
     * to int before being stored as text. Only the page size is carried over, so the total and
     * page fields on the data bean stay unset.
     */
    public static TuziVideoTvsBean convertYoukuVideoTvsList(YouKuVideoTvsListBean youKuVideoTvsListBean) {
        if (youKuVideoTvsListBean == null) {
            return null;
        }
        TuziVideoTvsBean tuziVideoTvs=new TuziVideoTvsBean();
        if(youKuVideoTvsListBean.getStatus().equals("success")){
            tuziVideoTvs.setStatus(200);
        }
        TuziVideoTvsDataBean data=new TuziVideoTvsDataBean();
        data.setPageSize(String.valueOf(youKuVideoTvsListBean.getPz()));
        List<TuziVideoTvsItemBean> dataList=new ArrayList<TuziVideoTvsItemBean>();
        for (YouKuVideoTvBean youKuVideoTvBean : youKuVideoTvsListBean.getResults()) {
            TuziVideoTvsItemBean tvItem=new TuziVideoTvsItemBean();
            //id
            tvItem.setId(youKuVideoTvBean.getVideoid());
            //name
            tvItem.setName(youKuVideoTvBean.getTitle());
            //num，总集数，用于电视剧
            tvItem.setNum(String.valueOf(youKuVideoTvBean.getShow_videostage()));
            //cover,封面
            tvItem.setCover(youKuVideoTvBean.getImg());
            //用电影的属性表示时长
            tvItem.setMins(String.valueOf((int)youKuVideoTvBean.getDuration()));
            //其余参数没有，不做转化

            dataList.add(tvItem);
        }
        data.setList(dataList);
        tuziVideoTvs.setData(data);
        return tuziVideoTvs;
    }

    /**
     * Suggestions map to items carrying only the keyword as name and the Youku source tag; the
     * data bean gets a total but no page fields.
     */
    public static TuziVideoBean convertYoukuSuggestList(YouKuSearchSuggestListBean youKuSearchSuggestListBean){
        TuziVideoBean bean = new TuziVideoBean();
        if(youKuSearchSuggestListBean.getStatus().equals("success")){
            bean.setStatus(200);
        }
        TuziVideoDataBean dataBean = new TuziVideoDataBean();
        dataBean.setTotal(String.valueOf(youKuSearchSuggestListBean.getTotal()));
        ArrayList<TuziVideoItemBean>  itemList = new ArrayList<TuziVideoItemBean> ();
        for(YouKuSearchSuggestListBean.YoukuSearchSuggestBean youkuSuggestBean : youKuSearchSuggestListBean.getResults()){
            TuziVideoItemBean itemBean = new TuziVideoItemBean();
            itemBean.setName(youkuSuggestBean.getKeyword());
            itemBean.setVideoSource(VideoSource.YOUKU.getValue());
            itemList.add(itemBean);
        }
        dataBean.setList(itemList);
        bean.setData(dataBean);

        return bean;
    }
    /**
     * On "success" the item gets only the show id, the Youku source tag and the performer names
     * joined with "/" (empty when there are none); any other status returns null instead of an
     * empty item.
     */
    public static TuziVideoItemBean convertYoukuVideoDetail(YouKuVideoDetailBean youKuVideoDetailBean){
        TuziVideoItemBean itemBean = new TuziVideoItemBean();
        if(youKuVideoDetailBean.getStatus().equals("success")){
            YouKuVideoDetailBean.YouKuVideoDetail videoDetail = youKuVideoDetailBean.getResults();
            itemBean.setVid(videoDetail.getShowid());
            itemBean.setVideoSource(VideoSource.YOUKU.getValue());
            StringBuilder starringStr = new StringBuilder();
            if(videoDetail.getPerformer() != null && videoDetail.getPerformer().size() > 0){
                for(int i = 0; i < videoDetail.getPerformer().size(); i++){
                    if(i == 0){
                        starringStr.append(videoDetail.getPerformer().get(i).getName());
                    }else {
                        starringStr.append("/");
                        starringStr.append(videoDetail.getPerformer().get(i).getName());
                    }
                }
            }
            itemBean.setStarring(starringStr.toString());
        }else {
            itemBean = null;
        }

        return itemBean;
    }

    /**
     * 判断WIFI连接是否可用
     */
    public static boolean isWifiConnected() {
        // Checks every network the system reports and returns true at the first one whose type
        // name is exactly "WIFI" and which is connected. A missing ConnectivityManager, a null
        // network array or no match gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager)IControlApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] nis = connectivityManager.getAllNetworkInfo();
            if (nis != null) {
                for (NetworkInfo ni : nis) {
                    if (ni.getTypeName().equals("WIFI")) {
                        if (ni.isConnected()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static String readAssetText(String filename, Context context) {
        InputStream is = null;
        try {
            is = context.getAssets().open(filename);
            // The buffer is sized by available(), filled by one read call and decoded as UTF-8.
            // Any exception, such as a missing asset, returns an empty string, and the finally
            // block closes the stream on both paths.
            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);

            // Convert the buffer into a string.
            String text = new String(buffer, "UTF-8");

            return text;

        } catch (Exception e) {
            return "";
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    Log.e("转换", e.toString());
                }
            }
        }
    }

    //根据类型获取大类信息
    public static TuziVideoBigCategoryBean loadBigCategories(VideoSource videoSource, Context context) {
        // A null source defaults to Tuzi, and a source other than Tuzi or Youku gives null. The
        // asset is read only while its cache field is null, but the cached JSON is parsed on every
        // call, so each caller gets its own bean.
        if (videoSource == null) {
            videoSource = VideoSource.TUZI;
        }

        if (videoSource == VideoSource.TUZI) {
            if (cachedTuziCategoryJson == null) {
                cachedTuziCategoryJson = readAssetText("file/category.txt", context);
            }

            return JSON.parseObject(cachedTuziCategoryJson, TuziVideoBigCategoryBean.class);

        } else if (videoSource == VideoSource.YOUKU) {
            if (cachedYoukuCategoryJson == null) {
                cachedYoukuCategoryJson = readAssetText("file/youku.txt", context);
            }

            return JSON.parseObject(cachedYoukuCategoryJson, TuziVideoBigCategoryBean.class);
        }

        return null;
    }

    //根据类型获取tag的码数
    public static String findTagValue(VideoSource videoSource, String ixtetroCategory, String ixtetroTag, Context context) {
        // With a non-blank category, only entries whose tiqiaacate equals it are searched; with a
        // null or blank category, the tags of every entry are searched in list order. The first
        // tag whose tiqiaatag equals ixtetroTag returns its tag code. For example, a blank
        // category with tag "x" returns the code of the first "x" across all entries. No matching
        // tag, or no category data, gives null.
        TuziVideoBigCategoryBean categoryBean = loadBigCategories(videoSource, context);

        if (categoryBean == null || categoryBean.getData() == null || categoryBean.getData().size() <= 0) {
            return null;
        }

        ArrayList<TuziVideoBigCategoryDataBean> tuziVideoBigCategoryDataBeanList = categoryBean.getData();
        for (TuziVideoBigCategoryDataBean bigCategoryDataBean : tuziVideoBigCategoryDataBeanList) {
            if (ixtetroCategory != null && !ixtetroCategory.trim().equals("")) {
                if (bigCategoryDataBean.getTiqiaacate().equals(ixtetroCategory)) {
                    ArrayList<TuziVideoBigCategoryTagsBean> tuziVideoBigCategoryTagsBeanList = bigCategoryDataBean.getTags();
                    for (TuziVideoBigCategoryTagsBean tuziVideoBigCategoryTagsBean : tuziVideoBigCategoryTagsBeanList) {
                        if (tuziVideoBigCategoryTagsBean.getTiqiaatag().equals(ixtetroTag)) {
                            return tuziVideoBigCategoryTagsBean.getTag();
                        }
                    }
                }
            } else {
                ArrayList<TuziVideoBigCategoryTagsBean> tuziVideoBigCategoryTagsBeanList = bigCategoryDataBean.getTags();
                for (TuziVideoBigCategoryTagsBean tuziVideoBigCategoryTagsBean : tuziVideoBigCategoryTagsBeanList) {
                    if (tuziVideoBigCategoryTagsBean.getTiqiaatag().equals(ixtetroTag)) {
                        return tuziVideoBigCategoryTagsBean.getTag();
                    }
                }
            }

        }
        return null;
    }

    //根据类型获取Category对应关系
    public static String findCategoryByIxtetroCate(VideoSource videoSource, String ixtetroCategory, Context context) {

        // Returns the category code of the first entry whose tiqiaacate equals the given category;
        // no data or no match gives null. Matching is exact and case-sensitive.
        TuziVideoBigCategoryBean categoryBean = loadBigCategories(videoSource, context);
        if (categoryBean == null || categoryBean.getData() == null || categoryBean.getData().size() <= 0) {
            return null;
        }

        ArrayList<TuziVideoBigCategoryDataBean> tuziVideoBigCategoryDataBeanList = categoryBean.getData();
        for (TuziVideoBigCategoryDataBean bigCategoryDataBean : tuziVideoBigCategoryDataBeanList) {
            if (bigCategoryDataBean.getTiqiaacate().equals(ixtetroCategory)) {
                return bigCategoryDataBean.getCategory();

            }
        }
        return null;
    }

    //用于直接在搜索框中输入categroy 的 title，比如'电视剧'，转换为真正的请求码
    public static String[] findCategoryAndTag(String cate, Context context) {
        // Slot 0 holds the category code and slot 1 the tag code. A match on an entry name returns
        // {category, ""}, a match on a tag name returns {category, tag}, and no match returns null
        // rather than the empty pair.
        String[] result = new String[] {"",""};
        // The source is the one currently selected in BaseRemoteActivity, not a parameter.
        TuziVideoBigCategoryBean categoryBean = loadBigCategories(BaseRemoteActivity.sCurrentVideoSource, context);
        if (categoryBean.getData() == null) {
            return null;
        }

        ArrayList<TuziVideoBigCategoryDataBean> tuziVideoBigCategoryDataBeanList = categoryBean.getData();
        for (TuziVideoBigCategoryDataBean bigCategoryDataBean : tuziVideoBigCategoryDataBeanList) {
            // Entries are checked one at a time, name before tags, so a tag match in an earlier
            // entry wins over a name match in a later one. Within one entry, a name match returns
            // the category with an empty tag.
            if (bigCategoryDataBean.getName().equals(cate)) {
                result[0] = bigCategoryDataBean.getCategory();
                return result;
            }

            if (bigCategoryDataBean.getTags() != null) {
                ArrayList<TuziVideoBigCategoryTagsBean> tagBeanList = bigCategoryDataBean.getTags();
                for (TuziVideoBigCategoryTagsBean tagBean : tagBeanList) {
                    if (tagBean.getName().equals(cate)) {
                        result[0] = bigCategoryDataBean.getCategory();
                        result[1] = tagBean.getTag();// 这个是码，用来请求后台时使用,如'大陆'或者'最受关注'
                        return result;
                    }
                }
            }

        }
        return null;
    }
}
