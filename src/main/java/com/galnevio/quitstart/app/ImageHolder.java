/*
 * Loads every file in the card_images asset folder into memory as byte arrays and files them into
 * static lists. The lists are split into front and back images, and into four categories by
 * substrings of the file name. The static getters read those lists, so a constructor must run
 * first to fill them.
 */
package com.galnevio.quitstart.app;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class ImageHolder {

	/**
	 * Raw card image bytes, grouped by category, for the front and back of cards.
	 */
	public static ArrayList<ArrayList<byte[]>> frontImages = new ArrayList<ArrayList<byte[]>>();
	public static ArrayList<ArrayList<byte[]>> backImages = new ArrayList<ArrayList<byte[]>>();
	

	public ImageHolder(Context context){
		
		AssetManager assetManager = context.getAssets();
		
		String[] fileNames = null;
		try {
			fileNames = assetManager.list("card_images");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Four category lists per side: 0 for fyi, 1 for tips, 2 for motivation, 3 for everything
		// else.
		for(int i = 0; i < 4; i++){
			frontImages.add(new ArrayList<byte []>());
			backImages.add(new ArrayList<byte []>());
		}

		
		for(String f : fileNames){
			
			byte [] buffer = null;
			
			// Copies the asset in 8 KB chunks until read returns -1. If reading fails, buffer
			// stays null and is still stored.
			try{
		        InputStream is = assetManager.open("card_images/"+f);
		        ByteArrayOutputStream out = new ByteArrayOutputStream();
		        byte[] chunk = new byte[8192];
		        int read;
		        while ((read = is.read(chunk)) != -1) {
		        	out.write(chunk, 0, read);
		        }
		        buffer = out.toByteArray();
		        is.close();
			}catch (IOException ex){
			    ex.printStackTrace();
			}
			
			boolean isFront = f.contains("front");
			int fileCategory = 3;

			// Checks run in order, so a name containing both fyi and tips goes to 0. For example,
			// tips_front.png becomes a front image in category 1.
			if(f.contains("fyi"))
				fileCategory = 0;
			else if (f.contains("tips"))
				fileCategory = 1;
			else if (f.contains("motivation"))
				fileCategory = 2;
			else
				fileCategory = 3;
			
			if(isFront)
				frontImages.get(fileCategory).add(buffer);
			else
				backImages.get(fileCategory).add(buffer);
		}

		
	}

	public static byte[] getFrontImage(int fileCategory, int index){
		return frontImages.get(fileCategory).get(index);
	}

	public static byte[] getBackImage(int fileCategory, int index){
		return backImages.get(fileCategory).get(index);
	}
	
	/**
	 * Returns an index from 0 up to the size of that category's front list minus one.
	 * Random.nextInt throws IllegalArgumentException when that list is empty.
	 */
	public static int getRandomColFromRow(int fileCategory){
		int numColsInRow = frontImages.get(fileCategory).size();
		
		Random r = new Random();
		return r.nextInt(numColsInRow);
	}
	
}
