/*
 * Saves raw screenshot bytes to the device gallery. The bytes are copied into an ARGB_8888 bitmap
 * the size of the initial render surface and written as tmp.png under external storage. The file
 * is then inserted into MediaStore and deleted.
 */
package com.ralverio.invizimalsboth;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class NovaMedia 
{
	private static String TAG = "invizimals6";
	
	public static void storeScreenshot(byte[] image_data)
	{
		String filename = "tmp.png";
		File filepath = new File(NovaActivity.external_storage_path, filename);
		
		try (FileOutputStream out = new FileOutputStream(filepath))
		{
		    BitmapFactory.Options options = new BitmapFactory.Options(); 
		    options.inMutable = true;     
		    ByteBuffer buffer = ByteBuffer.wrap(image_data);
		    int w = NovaMainView.Renderer.initial_width;
		    int h = NovaMainView.Renderer.initial_height;
		    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);		    
		    // image_data needs at least width*height*4 bytes. A shorter buffer throws, and the
		    // catch below only prints the trace, so nothing is saved.
		    bitmap.copyPixelsFromBuffer(buffer);

		    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			
			MediaStore.Images.Media.insertImage(NovaActivity.activity.getContentResolver(), filepath.getAbsolutePath(), null, null);
			filepath.delete();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
