/*
 * Uploads a note's photos one at a time, then creates or updates the note on the server. Callers
 * run init, then the setters, addPhoto and addBlock, then start, which spawns UploadThread. That
 * thread loops while isUpload is true and starts a photo only when isPhoto is false; the upload
 * callback records the result, advances curIndex and clears isPhoto, and once every photo is
 * handled publishNote sends the note. handleMessage is called directly, not through an Android
 * Handler, and every final outcome clears isUpload to end the loop.
 */
package com.belvarel.NanshaYinXiang.handler;

import android.graphics.Point;
import android.os.Message;

import com.belvarel.NanshaYinXiang.finals.UrlFinals;
import com.belvarel.NanshaYinXiang.model.AppException;
import com.belvarel.NanshaYinXiang.model.BaseBlock;
import com.belvarel.NanshaYinXiang.model.BaseImage;
import com.belvarel.NanshaYinXiang.model.BaseNote;
import com.belvarel.NanshaYinXiang.model.BaseResponse;
import com.belvarel.NanshaYinXiang.model.NoteContent;
import com.belvarel.NanshaYinXiang.model.NoteModel;
import com.belvarel.NanshaYinXiang.model.RequestNoteUpdate;
import com.belvarel.NanshaYinXiang.model.ResponseUploadPhoto;
import com.belvarel.NanshaYinXiang.provider.FileUploader;
import com.belvarel.NanshaYinXiang.provider.JsonProvider;

import java.util.ArrayList;
import java.util.List;

public class NoteUploader {

	/**
	 * Local Message.what codes routed through handleMessage: photo results use 5 and 6, note
	 * results 1 to 4.
	 */
	private final int WHAT_UPDATE = 1;
	private final int WHAT_UPLOAD = 2;
	private final int WHAT_FAILED = 3;
	private final int WHAT_ERROR = 4;
	private final int WHAT_PHOTO_UPLOAD = 5;
	private final int WHAT_PHOTO_ERROR = 6;

	private FileUploader uploader;

	private int curIndex = 0;
	private Boolean pubState = true;
	private Boolean isUpdate = false;
	private Boolean isUpload = true;
	private Boolean isPhoto = false;
	private int userId;
	
	private NoteModel curNote;
	
	private List<BaseImage> uploadPhotos;
	private List<BaseBlock> uploadtBlocks;

	public void setUserId(int id) {
		userId = id;
	}
	
	public void setPubState(Boolean state) {
		pubState = state;
	}
	
	public void setUpdateState(Boolean state) {
		isUpdate = state;
	}
	
	public void setUploadNote(NoteModel note) {
		curNote = note;
	}
	
	public List<BaseBlock> getBlocks() {
		return uploadtBlocks;
	}
	
	/**
	 * Resets the flags and empties both lists for a new note; the lists and the uploader are
	 * created only on the first call and reused afterwards.
	 */
	public void init() {
		curIndex = 0;
		pubState = true;
		isUpdate = false;
		isUpload = true;
		isPhoto = false;
		curNote = null;
		if (uploadPhotos == null) {
			uploadPhotos = new ArrayList<BaseImage>();
		}
		uploadPhotos.clear();
		if (uploadtBlocks == null) {
			uploadtBlocks = new ArrayList<BaseBlock>();
		}
		uploadtBlocks.clear();
		
		if (uploader == null) {
			uploader = new FileUploader();
			uploader.setOnUploadProcessListener(mOnUploadProcessListener);
			uploader.setReqHeight(1136);
			uploader.setReqWidth(640);
		}
	}
	
	public void addPhoto(BaseImage image) {
		uploadPhotos.add(image);
	}
	
	public void addBlock(BaseBlock block) {
		uploadtBlocks.add(block);
	}
	public void start() {
		new UploadThread().start();
	}

	FileUploader.OnUploadProcessListener mOnUploadProcessListener = new FileUploader.OnUploadProcessListener() {

		@Override
		public void onUploadProcess(int uploadSize) {
		}

		@Override
		public void initUpload(int fileSize) {
		}

		@Override
		public void onUploadDone(int responseCode, String message, Object obj) {
			Message msg = new Message();
			// 1 表示上传成功
			if (responseCode == FileUploader.UPLOAD_SUCCESS_CODE) {
				try {
					ResponseUploadPhoto resPhoto = JsonProvider.parseJson(
							message, ResponseUploadPhoto.class);
					if (resPhoto.isDone()) {
						msg.what = WHAT_PHOTO_UPLOAD;
						// obj is taken as the image size, x as width and y as height; a failed
						// cast or parse falls into the catch and reports a photo error.
						Point imgPoint = (Point) obj;
						resPhoto.getImage().setWidth(imgPoint.x);
						resPhoto.getImage().setHeight(imgPoint.y);
						msg.obj = resPhoto;
					} else {
						msg.what = WHAT_PHOTO_ERROR;
					}
				} catch (Exception e) {
					msg.what = WHAT_PHOTO_ERROR;
				}
			} else {
				msg.what = WHAT_PHOTO_ERROR;
			}
			handleMessage(msg);
		}
	};

	private void startUpload() {
		// With every photo handled, or none added, the note is published on this same thread.
		if (uploadPhotos.size() > 0 && curIndex < uploadPhotos.size()) {
			Boolean isExist = false;
			// A photo equal to an earlier one copies that entry's url and is skipped without a new
			// upload; e.g. photos A, B, A upload only twice, and the recursion moves to the next
			// index.
			for (int i = 0; i < curIndex; i++) {
				if (uploadPhotos.get(i).equals(uploadPhotos.get(curIndex))) {
					uploadPhotos.get(curIndex).setUrl(
							uploadPhotos.get(i).getUrl());
					isExist = true;
				}
			}
			if (isExist) {
				curIndex++;
				startUpload();
			} else {
				// The result arrives through mOnUploadProcessListener.onUploadDone; until then
				// isPhoto stays true and the thread only sleeps.
				uploader.uploadFile(uploadPhotos.get(curIndex).getUrl(),
						"image", UrlFinals.UPLOAD_PHOTO_URL, null, AppHandler
								.getInstance().getSessionValue());
			}
		} else {
			publishNote();
		}
	}

	private void publishNote() {
		RequestNoteUpdate reqUpdate = new RequestNoteUpdate();
		reqUpdate.setTitle(curNote.getTitle());
		reqUpdate.setState(pubState);
		NoteContent content = new NoteContent();
		content.setBlocks(uploadtBlocks);
		// The note's cover is the id of the first image in the blocks; with no image blocks get(0)
		// throws, which UploadThread.run catches and turns into uploadFail.
		reqUpdate.setUrl(content.getNoteImges().get(0).getId());
		reqUpdate.setContent(content);
		if (isUpdate) {
			reqUpdate.setNoteId(curNote.getId());
		}
		publishData(reqUpdate);
	}

	/**
	 * isUpdate picks update or create; an AppException maps to WHAT_FAILED and any other exception
	 * to WHAT_ERROR, and both end in uploadFail.
	 */
	private void publishData(RequestNoteUpdate reqUpdate) {
		Message msg = new Message();
		try {
			BaseResponse done;
			if (isUpdate) {
				done = AppHandler.getInstance().updateNote(reqUpdate);
				msg.what = WHAT_UPDATE;
			} else {
				done = AppHandler.getInstance().uploadNote(reqUpdate);
				msg.what = WHAT_UPLOAD;
			}
			msg.obj = done;
		} catch (AppException e) {
			e.printStackTrace();
			msg.what = WHAT_FAILED;
			msg.obj = e;
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = WHAT_ERROR;
			msg.obj = e;
		}
		handleMessage(msg);
	}

	private void uploadReady() {
		AppHandler.getInstance().saveNoteModel(curNote);
		AppHandler.getInstance().enableUpdate(0);
	}

	/**
	 * Marks the note as errored, sets every photo's load way to true and stores the note locally
	 * under userId.
	 */
	private void uploadFail() {
		curNote.setNoteState(BaseNote.NOTE_SATE_ERROR);
		for (int i = 0; i < uploadPhotos.size(); i++) {
			uploadPhotos.get(i).setLoadWay(true);
		}
		AppHandler.getInstance().updateNativeNote(curNote, userId);
		AppHandler.getInstance().enableUpdate(0);
	}

	/**
	 * On success the local copy, found by its creation time and userId, is deleted.
	 */
	private void uploadSuccess() {
		AppHandler.getInstance().deleteNativeNote(curNote.getNoteCreateTime(),
				userId);
		AppHandler.getInstance().enableUpdate(0);
	}
	
	private void handleMessage(Message message) {
		// Every case except a photo success clears isUpload, which ends the UploadThread loop
		// after its current pass.
		switch (message.what) {
		case WHAT_PHOTO_UPLOAD:
			ResponseUploadPhoto resPhoto = (ResponseUploadPhoto) message.obj;
			uploadPhotos.get(curIndex).setId(resPhoto.getImage().getId());
			uploadPhotos.get(curIndex).setLoadWay(false);
			uploadPhotos.get(curIndex).setWidth(resPhoto.getImage().getWidth());
			uploadPhotos.get(curIndex).setHeight(resPhoto.getImage().getHeight());
			// curIndex advances before isPhoto is cleared, so the loop's next startUpload picks
			// the following photo.
			curIndex++;
			isPhoto = false;
			break;
		case WHAT_PHOTO_ERROR:
			isUpload = false;
			uploadFail();
			break;
		case WHAT_UPDATE:
		case WHAT_UPLOAD:
			isUpload = false;
			uploadSuccess();
			break;
		case WHAT_FAILED:
		case WHAT_ERROR:
			isUpload = false;
			uploadFail();
			break;
		}
	}

	private class UploadThread extends Thread {

		@Override
		public void run() {
			try {
				// Polls every 100 ms while a photo upload is in flight; any exception leaves the
				// loop and marks the upload failed.
				while (isUpload) {
					if (!isPhoto) {
						isPhoto = true;
						startUpload();
					} else {
						sleep(100);
					}
				}
			} catch (Exception e) {
				uploadFail();
			}
		}
	}
}
