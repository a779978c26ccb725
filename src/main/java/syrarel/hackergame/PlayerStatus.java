package syrarel.hackergame;

/**
 * The player's money, hacker coins, shield level (risk) and online state. ActivityMain keeps it
 * and saves it; the other screens change it through ActivityMain.activityMain.playerStatus.
 */
public class PlayerStatus {
    long money;
    private int hackercoin;
    private int risk;
    private boolean online;

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    public int getHackercoin() {
        return hackercoin;
    }

    public void setHackercoin(int hackercoin) {
        this.hackercoin = hackercoin;
    }

    public int getRisk() {
        return risk;
    }

    public void setRisk(int risk) {
        this.risk = risk;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
