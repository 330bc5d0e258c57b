package jallavan.dndify.tutorial;

/**
 * Plain data for one slide; type decides whether the adapter builds a welcome or an info fragment.
 * An empty youtubeId hides the video button.
 */
public class TutorialSlideObject {

    enum Type {WELCOME, INFO}

    String title, description, youtubeId;
    int drawableId;
    Type type;

    public TutorialSlideObject(String title, String description, String youtubeId, int drawableId, Type type) {
        this.title = title;
        this.description = description;
        this.youtubeId = youtubeId;
        this.drawableId = drawableId;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Type getType() {
        return type;
    }

    public String getYoutubeId() {
        return youtubeId;
    }

    public int getDrawableId() {
        return drawableId;
    }
}
