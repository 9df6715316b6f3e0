/*
 * Stand-in for in-app billing's purchase (see IabHelper and the README): none is ever made here.
 */
package art.effect.photoeditor.cartoonphotofilter.fillart.purchase;

public class Purchase {
}
