/*
 * Holds the absolute HTTP endpoint addresses, all on one host, for the game's community board,
 * account checks and hacking commands, as compile-time string constants that other classes read
 * directly.
 */
package syrarel.hackergame;

/**
 * Because every field is a static final String initialized with a literal, the Java compiler
 * inlines each value into calling classes, so changing a URL requires recompiling its users, not
 * just this class.
 */
public class URL_DATA
{
    /**
     * Community board endpoints for listing, reading, posting, comments and uploads share the
     * community path prefix.
     */
    public static final String URL_LISTVIEWS = "http://game-server.example/hacker/community/community_list_view.php";
    public static final String URL_READPOST = "http://game-server.example/hacker/community/community_post_view.php";
    public static final String URL_POSTUP = "http://game-server.example/hacker/community/postup.php";
    public static final String URL_LOGIN_UPDATE = "http://game-server.example/hacker/php/login.php";
    public static final String URL_RANK_CHECK = "http://game-server.example/hacker/php/rank_check.php";
    public static final String URL_NICK_CHECK = "http://game-server.example/hacker/php/nick_check.php";
    public static final String URL_POST_COMMENT_READ = "http://game-server.example/hacker/community/post_comment_read.php";
    public static final String URL_POST_COMMENT_UP = "http://game-server.example/hacker/community/post_comment_up.php";
    public static final String URL_UPLOAD_PATH = "http://game-server.example/hacker/community/uploader.php";
    /**
     * Unlike the other entries, this ends in a slash, so appending an uploaded file name yields a
     * complete image address.
     */
    public static final String URL_IMG_GET = "http://game-server.example/hacker/community/uploads/";
    /**
     * Game command endpoints sit under the command path prefix.
     */
    public static final String URL_RANKER = "http://game-server.example/hacker/command/rankers.php";
    public static final String URL_UPGRADE_SECURITY = "http://game-server.example/hacker/command/upgrade_security.php";
    public static final String URL_HACK_FIND_RANDOM = "http://game-server.example/hacker/command/find_random_hackers.php";
    public static final String URL_HACK_FIND_WEAK = "http://game-server.example/hacker/command/find_weak_hackers.php";
    public static final String URL_HACK_TRACEUSER = "http://game-server.example/hacker/command/traceuser.php";
    public static final String URL_HACK_RANDSOMEWARE = "http://game-server.example/hacker/command/randsome.php";
    public static final String URL_HACK_RANDSOMEWARE_MSG = "http://game-server.example/hacker/command/randsome_msg.php";
    public static final String URL_HACK_DDOS = "http://game-server.example/hacker/command/ddos.php";
}
