/*
 * Carries calendar subscription data between a web form and its controller. It holds one
 * CalendarSubscriptionDto plus separate slots for user, group, meeting and discussion
 * subscriptions, each with a plain getter and setter. A prgRedirect flag sits alongside them.
 */
package com.ralvovio.webapp.calendar.forms;

import com.ralvovio.entities.calendar.DiscussionSubscription;
import com.ralvovio.entities.calendar.GroupSubscription;
import com.ralvovio.entities.calendar.MeetingSubscription;
import com.ralvovio.entities.calendar.UserSubscription;
import com.ralvovio.webapp.calendar.CalendarModule;

import org.springframework.validation.BindingResult;

public class SubscriptionForm {

    /**
     * General subscription data; the four typed fields below are set separately, and nothing in
     * this class keeps them consistent with it.
     */
    private CalendarSubscriptionDto subscription;
    private UserSubscription userSubscription;
    private GroupSubscription groupSubscription;
    private MeetingSubscription meetingSubscription;
    private DiscussionSubscription discussionSubscription;
    /**
     * Defaults to false; this class only stores and returns it.
     */
    private boolean prgRedirect = false;

    /**
     * @return the subscription
     */
    public CalendarSubscriptionDto getSubscription() {
        return subscription;
    }

    /**
     * @param subscription the subscription to set
     */
    public void setSubscription(CalendarSubscriptionDto subscription) {
        this.subscription = subscription;
    }

    /**
     * @return the userSubscription
     */
    public UserSubscription getUserSubscription() {
        return userSubscription;
    }

    /**
     * @param userSubscription the userSubscription to set
     */
    public void setUserSubscription(UserSubscription userSubscription) {
        this.userSubscription = userSubscription;
    }

    /**
     * @return the groupSubscription
     */
    public GroupSubscription getGroupSubscription() {
        return groupSubscription;
    }

    /**
     * @param groupSubscription the groupSubscription to set
     */
    public void setGroupSubscription(GroupSubscription groupSubscription) {
        this.groupSubscription = groupSubscription;
    }

    /**
     * @return the meetingSubscription
     */
    public MeetingSubscription getMeetingSubscription() {
        return meetingSubscription;
    }

    /**
     * @param meetingSubscription the meetingSubscription to set
     */
    public void setMeetingSubscription(MeetingSubscription meetingSubscription) {
        this.meetingSubscription = meetingSubscription;
    }

    /**
     * @return the discussionSubscription
     */
    public DiscussionSubscription getDiscussionSubscription() {
        return discussionSubscription;
    }

    /**
     * @param discussionSubscription the discussionSubscription to set
     */
    public void setDiscussionSubscription(DiscussionSubscription discussionSubscription) {
        this.discussionSubscription = discussionSubscription;
    }

    /**
     * @return the prgRedirect
     */
    public boolean isPrgRedirect() {
        return prgRedirect;
    }

    /**
     * @param prgRedirect the prgRedirect to set
     */
    public void setPrgRedirect(boolean prgRedirect) {
        this.prgRedirect = prgRedirect;
    }

    public void validate(final CalendarModule cm, final BindingResult errors) {
    }
}
