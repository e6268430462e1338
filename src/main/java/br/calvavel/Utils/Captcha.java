package br.calvavel.Utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Superclass declaring the structure of a generic Captcha. */
public abstract class Captcha {

	/** Bitmap of the generated Captcha image. */
	public Bitmap image;
	
	/** Captcha image, height measured in pixels. */
	private int height;
	
	/** Captcha image, width measured in pixels. */
	private int width;
	
	/** Variable saving the answer to be validated. */
	protected String answer = "";
	
	protected int x = 0;
	
	protected int y = 0;
	
	/** variable that control the colors we already used */
	protected static List<Integer>usedColors = new ArrayList<Integer>();
	
	/** Creates an image of the captcha in question. */
	protected abstract Bitmap image();
	
	/**
	 * Picks a value from 0 to 8 that usedColors does not yet hold and records it. Successive calls
	 * therefore return distinct colours until usedColors is cleared.
	 */
	public static int color()
	{
		int cor = 0;
		
		Random r = new Random();
		do
		{
			cor = r.nextInt(9);
		}while(usedColors.contains(cor)); /*checks if the color was used previously*/
		
		usedColors.add(cor); // mark the new color
		
		switch (cor){
		case 0:
			return Color.BLACK;
		case 1:
			return Color.BLUE;	    	
		case 2:
			return Color.CYAN;
		case 3:
			return Color.DKGRAY;
		case 4:
			return Color.GRAY;
		case 5:
			return Color.GREEN;
		case 6:
			return Color.MAGENTA;
		case 7:
			return Color.RED;
		case 8:
			return Color.YELLOW;
		default:	    		
			break;	    
		}
		
		// nextInt(9) yields only 0 to 8, so the switch handles every value. This return only
		// satisfies the compiler.
		return Color.WHITE;
	}
	
	/** Gets the width of the image being generated. */
	public int getWidth() {
		return width;
	}

	/** Sets the width of the image being generated. */
	public void setWidth(int width) {
		// Widths outside 1 to 9999 fall back to 300.
		if(width >0 && width < 10000)
			this.width = width;
		else
			this.width = 300;
	}

	/** Gets the height of the image being generated. */
	public int getHeight() {
		return height;
	}

	/** Sets the height of the image being generated. */
	public void setHeight(int height) {
		// Heights outside 1 to 9999 fall back to 100.
		if(height >0 && height < 10000)
			this.height = height;
		else
			this.height = 100;
	}	
	
	/** Gets the image as a Bitmap */
	public Bitmap getImage(){
		return this.image;
	}
	
	/** Verifies if the supplied string matches the answer for this Captcha */
	public boolean checkAnswer(String answer){
		// The match is exact and case-sensitive. A null argument throws NullPointerException.
		return answer.equals(this.answer);
	}
}
