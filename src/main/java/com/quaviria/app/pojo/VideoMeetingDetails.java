package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class VideoMeetingDetails {

    @Expose
    private int meeting_id;
    @Expose
    private Tokbox tokbox;
    @Expose
    private MeetingData meeting_data;
    @Expose
    private int mod_id;
    @Expose
    private int guest_speaker_id;
    @Expose
    private String publisher_connection_id;
    @Expose
    private String mod_connection_id;
    /**
     * Both member lists start empty, and Gson keeps them so when the key is absent. A JSON null
     * replaces them with null.
     */
    @Expose
    private List<Member> subscribers = new ArrayList<Member>();
    @Expose
    private List<Member> waiting = new ArrayList<Member>();
    @Expose
    private String method;
    @Expose
    private int success;

    /**
     * @return The meetingId
     */
    public int getMeeting_id() {
        return meeting_id;
    }

    /**
     * @param meetingId The meeting_id
     */
    public void setMeeting_id(int meetingId) {
        this.meeting_id = meetingId;
    }

    /**
     * @return The tokbox
     */
    public Tokbox getTokbox() {
        return tokbox;
    }

    /**
     * @param tokbox The tokbox
     */
    public void setTokbox(Tokbox tokbox) {
        this.tokbox = tokbox;
    }

    /**
     * @return The meetingData
     */
    public MeetingData getMeeting_data() {
        return meeting_data;
    }

    /**
     * @param meetingData The meeting_data
     */
    public void setMeeting_data(MeetingData meetingData) {
        this.meeting_data = meetingData;
    }

    /**
     * @return The modId
     */
    public int getMod_id() {
        return mod_id;
    }

    /**
     * @param modId The mod_id
     */
    public void setMod_id(int modId) {
        this.mod_id = modId;
    }

    /**
     * @return The guest_speaker_id
     */
    public int getGuest_speaker_id() {
        return guest_speaker_id;
    }

    /**
     * @param guestSpeakerId The guest_speaker_id
     */
    public void setGuest_speaker_id(int guestSpeakerId) {
        this.guest_speaker_id = guestSpeakerId;
    }

    /**
     * @return The publisherConnectionId
     */
    public String getPublisher_connection_id() {
        return publisher_connection_id;
    }

    /**
     * @param publisherConnectionId The publisher_connection_id
     */
    public void setPublisher_connection_id(String publisherConnectionId) {
        this.publisher_connection_id = publisherConnectionId;
    }

    /**
     * @return The modConnectionId
     */
    public String getModerator_connection_id() {
        return mod_connection_id;
    }

    /**
     * @param modConnectionId The mod_connection_id
     */
    public void setModerator_connection_id(String modConnectionId) {
        this.mod_connection_id = modConnectionId;
    }

    /**
     * @return The subscribers
     */
    public List<Member> getSubscribers() {
        return subscribers;
    }

    /**
     * @param subscribers The subscribers
     */
    public void setSubscribers(List<Member> subscribers) {
        // Stores the caller's list itself, so later changes to that list show here.
        this.subscribers = subscribers;
    }

    /**
     * @return The method
     */
    public String getMethod() {
        return method;
    }

    /**
     * @param method The method
     */
    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * @return The success
     */
    public int getSuccess() {
        return success;
    }

    /**
     * @param success The success
     */
    public void setSuccess(int success) {
        this.success = success;
    }

    /**
     * Leaves out mod_connection_id and waiting.
     */
    @Override
    public String toString() {
        return "VideoMeetingDetails [meeting_id=" + meeting_id + ", tokbox=" + tokbox + ", meeting_data=" + meeting_data
                + ", mod_id=" + mod_id + ", guest_speaker_id=" + guest_speaker_id
                + ", publisher_connection_id=" + publisher_connection_id + ", subscribers=" + subscribers + ", method=" + method + ", success=" + success + "]";
    }

    /**
     * @return The waiting
     */
    public List<Member> getWaiting() {
        return waiting;
    }

    /**
     * @param waiting The waiting
     */
    public void setWaiting(List<Member> waiting) {
        this.waiting = waiting;
    }
}
