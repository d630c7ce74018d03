package common.app.main.module.vip;

/** Posted when the invite records were read: how many users named this device as inviter. */
public class InviteEvent {
    public final int inviteCount;

    public InviteEvent(int inviteCount) {
        this.inviteCount = inviteCount;
    }
}
