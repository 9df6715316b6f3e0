/*
 * Stand-in for in-app billing's result (see IabHelper and the README).
 */
package art.effect.photoeditor.cartoonphotofilter.fillart.purchase;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
