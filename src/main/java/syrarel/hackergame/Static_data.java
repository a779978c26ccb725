package syrarel.hackergame;

/**
 * Values shared by every screen of this process. ActivityStart and ActivityLogin fill the name,
 * ActivityStart and ActivityUpgrade the two upgrade levels.
 */
public class Static_data {
    public static String USER_NAME = "";
    public static boolean SOUNDON = true;
    public static int coin_speed = 0;
    public static int loading_speed = 0;
}
