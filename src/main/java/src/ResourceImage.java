/*
 * Loads an image from a classpath resource by passing its stream through XorInputStream into
 * Image.createImage. loadImage returns null when that throws. hypot is a standalone distance
 * helper.
 */
package src;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourceImage {

  Image image;

  public ResourceImage(String resId) {
  	InputStream stream=this.getClass().getResourceAsStream(resId);
  	try {
  		this.image=Image.createImage(new XorInputStream(stream));
  
  	} catch (Exception ex) {
  		System.out.println("Error in Img.constructor: " + resId + "; " + ex);
  	}
  	try {
  		// The stream is closed even when decoding failed; a failing close, or a null stream, is
  		// swallowed.
  		stream.close();
  	} catch (Exception ex) {
  	}
  }
  
  public ResourceImage() {
  }
  

  public static Image loadImage(String resId) {
    Image loadedImage=null;

    try {
      ResourceImage img = new ResourceImage(resId);
      loadedImage = img.image;
    }
    catch (Exception e) {
    }
    return loadedImage;
  }

  public static float hypot(float x, float y) {
    return (float) Math.sqrt( (x*x) + (y*y) );
  }

}
