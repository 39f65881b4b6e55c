/*
 * Lets the user take or pick a photo, crop it, enter a dish name and description, choose one of
 * four categories and upload it all as a multipart POST. Clicking either preview image opens the
 * options menu, which starts the camera, or the gallery followed by a crop. The results come back
 * through onActivityResult, which shows the image in the preview. The send button runs
 * sendShowClick, then setPic to shrink and recompress the image, then UploadTask to post it.
 * mCurrentPhotoPath is the shared state: createImageFile sets it before each camera or crop
 * launch, onActivityResult and setPic read it, and a successful upload clears it.
 */
package com.syvovan.show;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.jallezo.Main;
import com.jallezo.MainGroup;
import com.jallezo.MyDes;
import com.jallezo.R;
import com.jallezo.SegmentedGroup;
import com.jallezo.Util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class UploadShowActivity extends Activity  implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{
	private static final String TAG = "myself";
	private Button back_btn;
	private Button send_show;
	private ImageView mImageView;
	
	/**
	 * Holds the absolute path of the image being worked on. createImageFile overwrites it on every
	 * call, and setPic rewrites the file at this path in place before uploading.
	 */
	String mCurrentPhotoPath;
	/**
	 * Stays null if the MyDes constructor throws. The later encrypt calls then throw inside
	 * UploadTask's outer catch, so sent stays false and the failure toast is shown.
	 */
	MyDes 	desCipher = null;
	/**
	 * Assigned only in the gallery branch that is guarded by SDK_INT >= 9999. It is read as the
	 * fallback source in the REQUEST_CUT result.
	 */
	File photoFile = null;
	private EditText title_text;
	private EditText desc_text;
	private ImageView previewImgAdd;

	/**
	 * Category code sent as the type query parameter of the upload URL. It defaults to "1", which
	 * matches the first segment.
	 */
	private String type="1";
	
	private boolean hasCameraPermission() {
		return checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_show);
		try {
			// Failure is swallowed on purpose so the screen still opens; only the upload depends
			// on desCipher.
			desCipher = new MyDes();
		}catch(Exception e) {
			
		}
		back_btn  =  (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		
		send_show  =  (Button) findViewById(R.id.send_show);
		send_show.setOnClickListener(this);
		
		mImageView = (ImageView)  findViewById(R.id.previewImg);
		mImageView.setOnClickListener(this);
		previewImgAdd = (ImageView)  findViewById(R.id.previewImgAdd);
		previewImgAdd.setOnClickListener(this);
		
		title_text =  (EditText)  findViewById(R.id.title_text);
		desc_text =  (EditText)  findViewById(R.id.desc_text);
		SegmentedGroup segmented4 = (SegmentedGroup) findViewById(R.id.segmented4);
		segmented4.setOnCheckedChangeListener(this);
 
		
		// The explanation dialog appears only when all three hold: API 23 or later,
		// MainGroup.android26 is set, and camera permission is not yet granted. Pressing its
		// button runs ask_permissions.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (MainGroup.android26 && !hasCameraPermission() ) {
				try {  
			        AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);  
			        builder.setMessage("请允许打开照相机权限,以便拍摄您的作品");  
			        builder.setTitle("提示");  
			        builder.setNegativeButton("确认",  
			                new android.content.DialogInterface.OnClickListener() {  
			                    public void onClick(DialogInterface dialog,  
			                            int which) {  
			                        try {
										ask_permissions();
									} catch (Exception e) {
										e.printStackTrace();
									}  
			                    }  
			                });  
			        builder.create().show();  
				}catch( Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Adds the permission to the list when it is not granted. Returns false only when it is
	 * missing and the system says no rationale should be shown; otherwise returns true.
	 * ask_permissions ignores the return value.
	 */
	private boolean addPermission(List<String> permissionsList, String permission) {
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			if (!shouldShowRequestPermissionRationale(permission))
				return false;
		}
		return true;
	}
	public void ask_permissions() {
		try {
			
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && MainGroup.android26 ) {
				List<String> permissionsList=new ArrayList<String>();
				addPermission(permissionsList, Manifest.permission.CAMERA);
				// The list is empty when the camera permission is already held, so no request is
				// made in that case.
				if(permissionsList.size()>0) {
					Toast.makeText(this, "请允许打开照相机权限,否则无法正常使用!", Toast.LENGTH_LONG).show();
					requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),1);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		 
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each segment to a code from "1" to "4". An id not listed here leaves the previous
        // type unchanged.
        switch (checkedId) {
        case R.id.type_shouyi:
           type ="1";
           break;
        case R.id.type_zaocan:
        	type ="2";
            break;
        case R.id.type_wucan:
        	type ="3";
            break;
        case R.id.type_wancan:
        	type ="4";
            break;
        } 
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
			case R.id.action_take_photo: {
				takePhoto();
				break;
			}
			case R.id.action_choose: {
				getPhotoFromGallery();
				break;
			}

		}
		
		// Returns true for every item, including ids that are not handled.
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.previewImg:
			openOptionsMenu();
			break;
		// Hides the soft keyboard before opening the menu. If nothing has focus, getCurrentFocus
		// returns null and the resulting exception is swallowed, but the menu still opens.
		case R.id.previewImgAdd:
			try {
				InputMethodManager imm = (InputMethodManager)getSystemService(
		                Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
		                InputMethodManager.HIDE_NOT_ALWAYS);
			}catch( Exception e) {
				
			}
			openOptionsMenu();	
			break;
		case R.id.send_show:
			sendShowClick();
			break;
		default:
			
		}
	}


	/**
	 * Checks the inputs in order and stops at the first failure with a toast. Title and
	 * description each need at least 2 characters, and the photo file must exist on disk. Only
	 * then does setPic shrink the image and start the upload.
	 */
	private void sendShowClick () {
		String title = title_text.getText().toString();
		String desc = desc_text.getText().toString();
		if( title == null ) {
			Toast.makeText(this, "请输入菜名", Toast.LENGTH_SHORT).show();
			return;
		}
		if( title.length()<2 ) {
			Toast.makeText(this, "菜名太短", Toast.LENGTH_SHORT).show();
			return;
		}
		if( desc == null ) {
			Toast.makeText(this, "请描述标题", Toast.LENGTH_SHORT).show();
			return;
		}
		if( desc.length()<2 ) {
			Toast.makeText(this, "描述内容太短", Toast.LENGTH_SHORT).show();
			return;
		}
		if( mCurrentPhotoPath  == null || !new File(mCurrentPhotoPath).exists()) {
			Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
			return;
		}
		setPic();
	}
	
	

	private void takePhoto() {
		dispatchTakePictureIntent();
		
	}
	private void getPhotoFromGallery() {
		
		try {
			if (android.os.Build.VERSION.SDK_INT >= 9999) {
				Intent getAlbum = new Intent();
				photoFile = createImageFile(1);
				Uri uri = FileProvider.getUriForFile(this, "com.jallezo.fileprovider", photoFile);
				getAlbum.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				getAlbum.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getAlbum.setDataAndType(uri, "image/*");
				startActivityForResult(getAlbum, REQUEST_GALLERY);
			} else {
				Intent getAlbum = new Intent();
				getAlbum.setType("image/*");
				getAlbum.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(getAlbum, REQUEST_GALLERY);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	static final int REQUEST_TAKE_PHOTO = 1;
	static final int REQUEST_GALLERY = 2;
	static final int REQUEST_CUT = 3;

	 
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are ignored unless resultCode is RESULT_OK. A cancelled camera leaves an empty
		// path in mCurrentPhotoPath, so sendShowClick rejects it because the file does not exist.
		if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				try {
					Bitmap imageBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath);
					mImageView.setImageBitmap(imageBitmap);
				}catch (Exception e) {
					e.printStackTrace(); 
				}	
			}else {
				Util.debug("onActivityResult");
				Bitmap imageBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath);
				Log.i(TAG, "onActivityResult REQUEST_TAKE_PHOTO: "+mCurrentPhotoPath+" imageBitmap:"+imageBitmap);
				mImageView.setImageBitmap(imageBitmap);
			}
		} else if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK) {
			// The picked content Uri goes straight to the crop step. The cropped file, not the
			// original, becomes the image to upload.
			Uri uri = data.getData();
			startPhotoZoom(uri);
		} else if (requestCode == REQUEST_CUT && resultCode == RESULT_OK) {
			try {
				// The crop app wrote to the file created in startPhotoZoom, whose path is in
				// mCurrentPhotoPath. If that decode yields null, the image is read instead through
				// a FileProvider descriptor for photoFile.
				Bitmap bitmap =  BitmapFactory.decodeFile(mCurrentPhotoPath);
				if( bitmap == null )  bitmap = getBitMap(photoFile);
				Log.i(TAG, "onActivityResult REQUEST_CUT: "+mCurrentPhotoPath+" bitmap:"+bitmap);
	            mImageView.setImageBitmap(bitmap);
			}	catch (Exception e) {
				e.printStackTrace();
				Util.debug3("onActivityResult REQUEST_CUT:"+e);
			}
		} 

	}
	
	/**
	 * Before Android N the image is decoded directly from mCurrentPhotoPath and the argument is
	 * not used. From N on, the file is opened through the FileProvider as a read-only descriptor
	 * and decoded from it. The method returns null when the file is null or when any step fails.
	 */
	private Bitmap getBitMap(File photoFileFrom) {
		Bitmap bitmap = null;
		try {
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				return BitmapFactory.decodeFile(mCurrentPhotoPath);
			}else {
				if( photoFileFrom==null)  {
					Util.debug(" photoFileFrom==null");
					return (bitmap);
				}
				Uri fileUri = FileProvider.getUriForFile(this,getPackageName() + ".fileprovider",photoFileFrom);				
				ParcelFileDescriptor parcelFileDescriptor  = getContentResolver().openFileDescriptor(fileUri, "r");
				if ( parcelFileDescriptor!= null && parcelFileDescriptor.getFileDescriptor() != null) {
					bitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
				}
				if( parcelFileDescriptor!= null ) parcelFileDescriptor.close();
			}
		} catch (Exception e) {
			Util.debug(""+e);
		}
		return( bitmap);
	}

	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			 
			
			mImageView.setImageBitmap(photo);
		}
	}
	/**
	 * Grants read and write access on uri to the package of every activity that can handle the
	 * intent. This lets the crop app write its output to a content Uri owned by this app.
	 */
	public static void grantUriPermission(Context context, Intent intent, Uri uri) {
	    List<ResolveInfo> resInfoList = context.getPackageManager()
	            .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

	    for (ResolveInfo resolveInfo : resInfoList) {
	        String packageName = resolveInfo.activityInfo.packageName;

	        context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION
	                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	    }
	}
	/**
	 * Requests a 4:3 crop with return-data false, so the crop app writes its result to the
	 * EXTRA_OUTPUT file and does not return a bitmap in the intent. createImageFile(1) also points
	 * mCurrentPhotoPath at that file, which is where REQUEST_CUT later reads.
	 */
	private void startPhotoZoom(Uri uri) {
		try {			
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 4);
			intent.putExtra("aspectY", 3);
			intent.putExtra("return-data", false);
			
			File cropFile = null;
			try {
				cropFile = createImageFile(1);
				Util.debug("startPhotoZoom photoFile:" +  cropFile);
			} catch (Exception e) {
				Util.debug("startPhotoZoom:" +  e);
				e.printStackTrace();
			}
			// If createImageFile failed, cropFile is null. Building either Uri from it then throws
			// into the outer catch, and no crop is started.
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(cropFile));
			}else {
				Uri fileUri = FileProvider.getUriForFile(this,"com.jallezo.fileprovider", cropFile);
				intent.setDataAndType(uri, "image/*");
				intent.putExtra(MediaStore.EXTRA_OUTPUT,fileUri);
				intent.putExtra("noFaceDetection", false);
				grantUriPermission(this,intent,fileUri);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			
			startActivityForResult(intent, REQUEST_CUT); 
		}catch (Exception e) {
			e.printStackTrace();
			Util.debug("startPhotoZoom: "+e);
		}
		
	}
	/**
	 * Joins all lines with their line terminators removed, so "a\nb" becomes "ab". If an
	 * IOException occurs, it returns whatever was read so far. The stream is not closed here.
	 */
	public static String inputStreamToString(InputStream ips) {
		String temp = "";
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(ips));
			String data = "";
			while ((data = reader.readLine()) != null) {
				temp += data;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} 

		return temp;
	}
	private void sendPhoto(final Bitmap bp) throws Exception {
		new UploadTask().execute(bp);
	}
	/**
	 * Runs the network POST off the UI thread. sent carries the outcome to onPostExecute, which
	 * runs back on the UI thread.
	 */
	private class UploadTask extends AsyncTask<Bitmap, Void, Void> {
		// read here, on the UI thread, right after sendShowClick checked them
		private final String title = title_text.getText().toString(), desc = desc_text.getText().toString();
		private boolean sent = false;
	    protected Void doInBackground(Bitmap... bp) {
	    	// A null bitmap skips the request entirely, so sent stays false and the failure toast
	    	// is shown.
	    	if( bp[0] == null ) return null;
	    	UploadShowActivity.this.setProgress(0);
	    	Bitmap bitmap = bp[0];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The bitmap is re-encoded as lossless PNG into memory. The multipart file part
			// streams these bytes.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);// bmp是第一步返回的bitmap数据
			InputStream is = new ByteArrayInputStream(baos.toByteArray());

			
			DefaultHttpClient httpclient = new DefaultHttpClient();
			try { 
				// The user id, the app version name and a fresh random token are each sent as an
				// encrypted header. Any failure before execute, such as a missing package info,
				// lands in the outer catch with sent left false.
				HttpPost httppost = new HttpPost(Main.pref+"/menu/us.jsp?type="+type);
				httppost.setHeader("user_id",desCipher.encrypt(Main.getUserId(UploadShowActivity.this)));
				
				String packageName = getPackageName();
				String versionName = getPackageManager().getPackageInfo(packageName, 0).versionName;
				httppost.setHeader("ver",desCipher.encrypt(versionName));
				
				String token = getUploadToken();
				String encryptedToken = desCipher.encrypt(token);
				httppost.setHeader("token",encryptedToken);
				Util.debug("--"+token+"--"+encryptedToken);
				MultipartEntity multiPart = new MultipartEntity();

				multiPart.addPart("title", title);
				multiPart.addPart("desc", desc);

				multiPart.addPart("myFile", System.currentTimeMillis() + ".jpg", is);
				httppost.setEntity(multiPart);

				Log.i(TAG, "request " + httppost.getRequestLine());
				HttpResponse response = null;
				try {
					response = httpclient.execute(httppost);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Only an HTTP 200 response counts as success. A network exception leaves response
				// null, so sent is false.
				sent = response != null && response.getStatusLine().getStatusCode() == 200;
				try {
					if (response != null)
						Log.i(TAG, "response " + inputStreamToString(response.getEntity().getContent()));

				} catch (Exception e) {
					e.printStackTrace();
				}

			}catch( Exception e) {
				e.printStackTrace();
			}
			finally {
				try {
					if (is != null)
						is.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if (baos != null)
						baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			return null;
	    }
	    protected void onProgressUpdate(Void... progress) {
	        super.onProgressUpdate(progress);
	    }

	    /**
	     * On success it clears the path, the text fields and the preview. A second upload
	     * therefore needs a new image and new text, because sendShowClick rejects a null path.
	     */
	    protected void onPostExecute(Void v) {
	        super.onPostExecute(v);
	        if (!sent) {
	        	Toast.makeText(UploadShowActivity.this, "上传失败,请稍后重试!", Toast.LENGTH_LONG).show();
	        	return;
	        }
	        Toast toast = Toast.makeText(UploadShowActivity.this, "上传成功,管理员审核后即可展示!", Toast.LENGTH_LONG);
			toast.show();
			mCurrentPhotoPath = null;
			title_text.setText("");
			desc_text.setText("");
			mImageView.setImageBitmap(null);
	    }
	}
	
	private String _items = "1234567890abcdefghijklmnopqrstuvwxyz";
	/**
	 * Builds 32 characters, each picked with SecureRandom.nextInt(36) from the 36-character
	 * _items. For example, start 10 takes the substring from 10 to 11, which is "a".
	 */
	private String getUploadToken() {
		String token = "";
		try {
			SecureRandom random = new SecureRandom();
			for ( int i=0; i<32; ++i)
		    {
		        int start=random.nextInt(36);
		        token += _items.substring(start, start + 1);
		    }
			
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		
		return( token );
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume: "+this);
	} 

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	 @Override
	  public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    
	  }

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(TAG, "onSaveInstanceState");
	}
	
	/**
	 * Does nothing if no app can handle ACTION_IMAGE_CAPTURE, or if the target file cannot be
	 * created. The camera writes the full-size photo to that file, and onActivityResult decodes it
	 * from mCurrentPhotoPath.
	 */
	private void dispatchTakePictureIntent() {
		try {
			Util.debug("dispatchTakePictureIntent: "+android.os.Build.VERSION.SDK_INT);
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
				// Create the File where the photo should go
				File captureFile = null;
				try {
					captureFile = createImageFile(1);
				} catch (IOException ex) {
					// Error occurred while creating the File
				}
				// Continue only if the File was successfully created
				if (captureFile != null) {
					if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
						Util.debug("Build.VERSION.SDK_INT: "+android.os.Build.VERSION.SDK_INT);
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(captureFile));
					} else {
						Util.debug("dispatchTakePictureIntent photoFile: "+captureFile);
						takePictureIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.jallezo.fileprovider", captureFile));
					}

					startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "请在设置中允许本app打开照相机权限,否则无法正常使用!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Both branches use the picupload directory under getFilesDir(); mkdir creates only that one
	 * missing level. Type 1 only builds a path named from the current second and does not create
	 * the file, so two calls in the same second return the same path. Any other type creates a
	 * uniquely named empty file. Both branches overwrite mCurrentPhotoPath.
	 */
	private File createImageFile(int type) throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "_"+timeStamp + "_.jpg";
		File image = null;
		if( type == 1) {
			File storageDir = new File(getFilesDir() + "/picupload");
			    	Util.debug("dir.exists():"+storageDir.exists());
			if (!storageDir.exists()) {
				storageDir.mkdir();
			}
			Util.debug("dir.exists():"+storageDir.exists());

			 image =  new File( storageDir +"/"+ imageFileName);
			mCurrentPhotoPath = image.getAbsolutePath();
			Log.i(TAG, "photo path = " + mCurrentPhotoPath+"--"+image);
		} else {
			File storageDir = new File(getFilesDir() + "/picupload");
			
			Util.debug("dir.exists():"+storageDir.exists());
			if (!storageDir.exists()) {
				storageDir.mkdir();
			}
			Util.debug("dir.exists():"+storageDir.exists());
			image = File.createTempFile(imageFileName,  ".jpg", storageDir);
			
			mCurrentPhotoPath = image.getAbsolutePath();
			Log.i(TAG, "photo path = " + mCurrentPhotoPath+"--"+image);
		}
				
		return (image);
	}

	/**
	 * Decodes the image at roughly 800x600 and overwrites the file as quality-30 JPEG. It then
	 * decodes that JPEG again, so the upload carries the compressed result, and hands it to
	 * UploadTask.
	 */
	private void setPic() {
		try {	
			// Target size to scale the photo down to
			int targetW = 800;
			int targetH = 600;

			// Get the dimensions of the bitmap
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			// The first pass reads only the image dimensions, so no pixel memory is used.
			bmOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
			int photoW = bmOptions.outWidth;
			int photoH = bmOptions.outHeight;

			// Determine how much to scale down the image
			int scaleFactor = Math.min((photoW / targetW), (photoH / targetH));
			// Decode the image file into a scaled Bitmap
			bmOptions.inJustDecodeBounds = false;
			bmOptions.inSampleSize = scaleFactor;
			Log.i(TAG," bmOptions.inSampleSize= "+scaleFactor+":"+bmOptions.inSampleSize);
			bmOptions.inPurgeable = true;
		
			Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

		
			//压缩图片
			try (FileOutputStream out = new FileOutputStream(mCurrentPhotoPath)) {
			     bitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);

			 } catch (Exception e) {
			     e.printStackTrace();
			 }

			//读取图片  
			bmOptions.inSampleSize = 1;
			bitmap= BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
			
			 //旋转图片 动作  
            Matrix matrix = new Matrix();  
            
            // The rotation is 0 degrees, so the matrix is identity and createBitmap may return the
            // same bitmap object.
            int degree = 0;
            matrix.postRotate(degree);  
            // 创建新的图片  
            Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),	bitmap.getHeight(), matrix, true);
            // resizedBitmap 是新生成的图片  

            if (bitmap != resizedBitmap) {  
            	bitmap.recycle();  
            } 
            try {
				sendPhoto(resizedBitmap);
				 
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
