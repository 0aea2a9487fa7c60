/*
 * A MIDlet that fills the screen with a splash image chosen by screen size. After eight seconds on
 * a background thread, it asks the platform to open a download URL and then ends itself.
 * SplashCanvas does the drawing, and startApp drives the timing and the handover.
 */
package se.pridatra.lp;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class LoaderApplication extends MIDlet {
	
	
	private Canvas canvas = null;
	private Display display = null;
	private static class SplashCanvas extends Canvas
	    {
		private final LoaderApplication loader;
		private Image image;
		private String imageName;
		private int width;
		private int height;
		
	        public SplashCanvas(LoaderApplication loader)
	        {
	            this.loader = loader;
	            
	            // Full-screen mode is set before reading the size, so the image is chosen for the
	            // whole screen rather than the area left by a title or soft-key bar.
	            setFullScreenMode(true);
	            this.width = getWidth();
	            this.height = getHeight();
	            
	            // Tiers are tested from largest to smallest, and the first match wins. For
	            // example, a 240x320 screen fails the first tier and the landscape tier (width
	            // under 320), then matches the QVGA tier.
	            if (width >= 350 && height >= 410){
	            	imageName = "/splash350x410.png";
	            }
	            else if (width >= 320 && height >= 240){
	            	// Landscape resolution
	            	imageName = "/splash320x240.png";
	            }
	            else if (width >= 240 && height >= 320){
	            	// Full QVGA image
	            	imageName = "/splash240x320.png";        		
	            }
	            else if (width >= 171 && height >= 208){
	            	// Middle sizes
	            	imageName = "/splash171x208.png";        		
	            }
	            else {
		            imageName = "/splash128x160.png";
	            }
	        }

	        public void paint(Graphics g)
	        {
	            
	            g.setColor(0xCF0666);
	            g.fillRect(0,0,getWidth(),getHeight());
	            try
	            {
	                // The image is loaded on the first paint and then kept. If loading fails, the
	                // error is swallowed, only the background fill shows, and the next paint tries
	                // again.
	                if (image == null){
	                    image = Image.createImage(this.imageName);
	                }
	                int iw = image.getWidth();
	                int ih = image.getHeight();
	                int y = (getHeight() - ih) / 2;
	                // The added 1 puts any odd spare pixel on the left. With a width of 241 and an
	                // image of 240, x is 1 rather than 0.
	                int x = ((1+ getWidth() - iw) / 2);
	                g.drawImage(image,x, y, Graphics.TOP | Graphics.LEFT );
	            }
	            catch (Exception e)
	            {
	            }
	        }
	    }

	
	public void startApp() {
	    // Waits on its own thread, so that the event thread can paint the splash
	    new Thread() { public void run() {
	    try
	    {
	        // The null check means that later startApp calls, such as after a pause, reuse the
	        // existing canvas. Each call still starts a new timer thread.
	        if (display == null)
	        {
	            display = Display.getDisplay(LoaderApplication.this);
	            canvas = new SplashCanvas(LoaderApplication.this);
	            display.setCurrent(canvas);
	        }
	        // Show the splash screen, then hand over to the download page
	        Thread.sleep(8000);
	        platformRequest("http://navigator.example/ota?loader&redirect");
	        destroyApp(true);
	        notifyDestroyed();
	    }catch (Throwable t)
	    {
	        try
	        {
	            destroyApp(true);
		        notifyDestroyed();
	        }
	        catch (Throwable e){}
	        return;
	    }
	    try
	    {
	        destroyApp(true);
	        notifyDestroyed();
	    }
	    catch (Throwable e){}
	    }}.start();
	}
	
	public void pauseApp(){
		
	}
	public void destroyApp(boolean unconditional){
		
	}

}
