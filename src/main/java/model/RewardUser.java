/*
 * Holds one entry of ApplianceInfo's reward_users list, with five fields read and replaced by
 * plain getters and setters. Nothing here checks the values or links the user to other objects.
 */
package model;

/**
 * User who put up a reward for a help request; confirm_response_id is the answer he accepted.
 */
public class RewardUser {

    private long user_id;
    private String name;
    private String pic;
    private int sand;
    /**
     * This is a long that stays 0 until it is set, so this class alone cannot tell an unset id
     * from an id of 0.
     */
    private long confirm_response_id;

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getSand() {
        return sand;
    }

    public void setSand(int sand) {
        this.sand = sand;
    }

    public long getConfirm_response_id() {
        return confirm_response_id;
    }

    public void setConfirm_response_id(long confirm_response_id) {
        this.confirm_response_id = confirm_response_id;
    }
}
