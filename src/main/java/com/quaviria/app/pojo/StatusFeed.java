/*
 * Represents one feed entry as parsed by Gson, covering status text, photos, group and discussion
 * details, the poster's info, counts and a list of Pic entries. The like state lives in the string
 * like_status. isLiked derives a boolean from it, and setLiked writes both that string and the
 * unexposed liked field. Two setters trim their input, but Gson writes fields directly, so only
 * values set through code are trimmed. It is Serializable and carries a fixed serialVersionUID.
 */
package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StatusFeed implements Serializable, IFeed {

    /**
     * A fixed serialVersionUID lets previously serialized instances still deserialize after
     * compatible class changes, as long as this value is not changed.
     */
    private static final long serialVersionUID = 4080568127591119680L;

    @Expose
    private int feed_id;

    @Expose
    private int user_id;

    /**
     * type is a free string; nothing here restricts its values.
     */
    @Expose
    private String type;

    @Expose
    private String data;

    @Expose
    private String status_photo;

    /**
     * The media id for status_photo is a separate int and defaults to 0 when absent.
     */
    @Expose
    private int status_photo_media_id;

    @Expose
    private String display_name;

    @Expose
    private String profile_image;

    @Expose
    private String ctime;

    @Expose
    private String recovery;

    @Expose
    private String birthday;

    @Expose
    private String burning_desire;

    @Expose
    private String other_id;

    @Expose
    private int group_id;

    @Expose
    private String profile_icon;

    @Expose
    private String age;

    @Expose
    private String group_thumb;

    @Expose
    private String group_name;

    @Expose
    private int discussion_id;

    @Expose
    private String subject;

    /**
     * Gson builds a nested UserInfo from the JSON object, or leaves null when the key is missing.
     */
    @Expose
    private UserInfo user_info;

    /**
     * reply_count is a String, while comments_count and likes_count are ints.
     */
    @Expose
    private String reply_count;

    /**
     * Declared as Object, so Gson can store any JSON type here even though setStatus_video accepts
     * only a String.
     */
    @Expose
    private Object status_video;

    @Expose
    private int comments_count;

    @Expose
    private int likes_count;

    @Expose
    private String like_status;

    @Expose
    private int album_id;

    /**
     * Starts as an empty list, so an entry without pics yields an empty list unless the JSON sends
     * null or setPics(null) is called.
     */
    @Expose
    private List<Pic> pics = new ArrayList<Pic>();

    private boolean liked;

    @Override
    public String toString() {
        // album_id, status_photo_media_id, pics and liked are left out of this string.
        return "StatusFeed [feed_id=" + feed_id + ", user_id=" + user_id + ", type=" + type + ", data=" + data
                + ", status_photo=" + status_photo + ", display_name=" + display_name + ", profile_image="
                + profile_image + ", ctime=" + ctime + ", recovery=" + recovery + ", birthday=" + birthday
                + ", burning_desire=" + burning_desire + ", other_id=" + other_id + ", group_id=" + group_id
                + ", profile_icon=" + profile_icon + ", age=" + age + ", group_thumb=" + group_thumb + ", group_name="
                + group_name + ", discussion_id=" + discussion_id + ", subject=" + subject + ", user_info=" + user_info
                + ", reply_count=" + reply_count + ", status_video=" + status_video + ", comments_count="
                + comments_count + ", likes_count=" + likes_count + ", like_status=" + like_status + "]";
    }

    public int getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(int feed_id) {
        this.feed_id = feed_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getStatus_photo() {
        return status_photo;
    }

    public void setStatus_photo(String status_photo) {
        // Trims surrounding whitespace, so status_photo must be non-null here; values parsed by
        // Gson bypass this setter and are stored untrimmed.
        this.status_photo = status_photo.trim();
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public void setProfile_image(String profile_image) {
        // Same trimming rule as setStatus_photo: the argument must be non-null, and JSON-filled
        // values stay untrimmed.
        this.profile_image = profile_image.trim();
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getRecovery() {
        return recovery;
    }

    public void setRecovery(String recovery) {
        this.recovery = recovery;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBurning_desire() {
        return burning_desire;
    }

    public void setBurning_desire(String burning_desire) {
        this.burning_desire = burning_desire;
    }

    public String getOther_id() {
        return other_id;
    }

    public void setOther_id(String other_id) {
        this.other_id = other_id;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public String getProfile_icon() {
        return profile_icon;
    }

    public void setProfile_icon(String profile_icon) {
        this.profile_icon = profile_icon;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGroup_thumb() {
        return group_thumb;
    }

    public void setGroup_thumb(String group_thumb) {
        this.group_thumb = group_thumb;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public int getDiscussion_id() {
        return discussion_id;
    }

    public void setDiscussion_id(int discussion_id) {
        this.discussion_id = discussion_id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public UserInfo getUser_info() {
        return user_info;
    }

    public void setUser_info(UserInfo user_info) {
        this.user_info = user_info;
    }

    public String getReply_count() {
        return reply_count;
    }

    public void setReply_count(String reply_count) {
        this.reply_count = reply_count;
    }

    public int getComments_count() {
        return comments_count;
    }

    public void setComments_count(int comments_count) {
        this.comments_count = comments_count;
    }

    public int getLikes_count() {
        return likes_count;
    }

    public void setLikes_count(int likes_count) {
        this.likes_count = likes_count;
    }

    public String getLike_status() {
        return like_status;
    }

    public void setLike_status(String like_status) {
        this.like_status = like_status;
    }

    public Object getStatus_video() {
        return status_video;
    }

    public void setStatus_video(String status_video) {
        this.status_video = status_video;
    }

    public boolean isLiked() {
        // Derived from like_status, not from the liked field: only "1" gives true, and any other
        // string gives false. like_status must be non-null, because equals is called on it.
        return like_status.equals("1") ? true : false;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        // Writes "1" for true and "" for false so that isLiked reads back the same value. For
        // example, setLiked(false) stores "", and isLiked then evaluates "".equals("1") as false.
        this.like_status = liked ? "1" : "";
    }

    public int getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(int album_id) {
        this.album_id = album_id;
    }

    public List<Pic> getPics() {
        return pics;
    }

    public void setPics(List<Pic> pics) {
        this.pics = pics;
    }

    public int getStatus_photo_media_id() {
        return status_photo_media_id;
    }

    public void setStatus_photo_media_id(int status_photo_media_id) {
        this.status_photo_media_id = status_photo_media_id;
    }

}
