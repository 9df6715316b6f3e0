package art.effect.photoeditor.cartoonphotofilter.fillart.Model;

/**
 * The image URLs of a finished submission, plain and watermarked.
 */
public class SubmissionResult {
    public String filePath;
    public String filePathWaterMark;
}
