/*
 * Immutable value holder for one row of the community board. The constructor fixes every field,
 * and the getters only read them.
 */
package syrarel.hackergame;

/**
 * One row of the community board.
 */
public class Listviewitem_post {
    private String name;
    private String title;
    private String date;
    private int postIndex;
    private int comments;
    private boolean thereIsImage;

    public Listviewitem_post(String name, String title, String date, int postIndex, int comments, boolean thereIsImage) {
        this.name = name;
        this.title = title;
        this.date = date;
        this.postIndex = postIndex;
        this.comments = comments;
        this.thereIsImage = thereIsImage;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public int getPostIndex() {
        return postIndex;
    }

    public int getComments() {
        return comments;
    }
}
