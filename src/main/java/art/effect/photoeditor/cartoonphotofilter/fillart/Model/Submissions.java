package art.effect.photoeditor.cartoonphotofilter.fillart.Model;

public class Submissions {

    /** The quality that a photo is submitted for. */
    public enum Type {
        NORMAL, PREMIUM, PRINT
    }
}
