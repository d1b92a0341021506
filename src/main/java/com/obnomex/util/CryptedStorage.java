package com.obnomex.util;

import android.content.Context;
import android.util.SparseArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Int-keyed strings and byte arrays, kept in memory and written to one file of the app's files
 * dir by save(). The file holds a random IV and the entries AES/GCM encrypted with the SHA-256 of
 * the pass, so a wrong pass or a damaged file fails to load.
 */
public class CryptedStorage {

	private static final int IV_LENGTH = 12;

	private final File mFile;
	private final byte[] mPass;
	private SparseArray<String> mStrings = new SparseArray<String>();
	private SparseArray<byte[]> mBins = new SparseArray<byte[]>();

	public CryptedStorage(Context context, String name, byte[] pass) {
		mFile = new File(context.getFilesDir(), name);
		mPass = pass;
	}

	// ///////////
	// storage
	// ///////////

	/**
	 * Replaces the entries with those of the file. False when the file is missing or can't be
	 * read or decrypted; the entries are then left as they were.
	 */
	public synchronized boolean load() {
		try {
			final byte[] data = new byte[(int) mFile.length()];
			final DataInputStream fis = new DataInputStream(new FileInputStream(mFile));
			try {
				fis.readFully(data);
			} finally {
				fis.close();
			}
			final byte[] iv = new byte[IV_LENGTH];
			System.arraycopy(data, 0, iv, 0, IV_LENGTH);
			final byte[] plain = cipher(Cipher.DECRYPT_MODE, iv).doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
			final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(plain));
			final SparseArray<String> strings = new SparseArray<String>();
			for (int n = dis.readInt(); n > 0; --n) {
				final int key = dis.readInt();
				strings.put(key, new String(readBytes(dis), StandardCharsets.UTF_8));
			}
			final SparseArray<byte[]> bins = new SparseArray<byte[]>();
			for (int n = dis.readInt(); n > 0; --n) {
				final int key = dis.readInt();
				bins.put(key, readBytes(dis));
			}
			mStrings = strings;
			mBins = bins;
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	public synchronized boolean save() {
		try {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(mStrings.size());
			for (int i = 0; i < mStrings.size(); ++i) {
				dos.writeInt(mStrings.keyAt(i));
				writeBytes(dos, mStrings.valueAt(i).getBytes(StandardCharsets.UTF_8));
			}
			dos.writeInt(mBins.size());
			for (int i = 0; i < mBins.size(); ++i) {
				dos.writeInt(mBins.keyAt(i));
				writeBytes(dos, mBins.valueAt(i));
			}
			final byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			final byte[] crypted = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(baos.toByteArray());
			final FileOutputStream fos = new FileOutputStream(mFile);
			try {
				fos.write(iv);
				fos.write(crypted);
			} finally {
				fos.close();
			}
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Empties the entries in memory; the file follows on the next save().
	 */
	public synchronized void clear() {
		mStrings.clear();
		mBins.clear();
	}

	/**
	 * Takes over all entries of pOther. False, and nothing taken, for null or an empty storage.
	 */
	public synchronized boolean loadFrom(CryptedStorage pOther) {
		if ((pOther == null) || ((pOther.mStrings.size() == 0) && (pOther.mBins.size() == 0)))
			return false;
		mStrings = pOther.mStrings.clone();
		mBins = pOther.mBins.clone();
		return true;
	}

	// ///////////
	// entries
	// ///////////
	public synchronized String getString(int key) {
		return mStrings.get(key);
	}

	public synchronized void setString(int key, String value) {
		mStrings.put(key, value);
	}

	public synchronized void unsetString(int key) {
		mStrings.remove(key);
	}

	/**
	 * Null when there is no entry for key.
	 */
	public synchronized DataInputStream getBinAsStream(int key) {
		final byte[] bin = mBins.get(key);
		if (bin == null)
			return null;
		return new DataInputStream(new ByteArrayInputStream(bin));
	}

	public synchronized void setBin(int key, byte[] value) {
		mBins.put(key, value);
	}

	public synchronized void unsetBin(int key) {
		mBins.remove(key);
	}

	// ///////////
	// helpers
	// ///////////
	private Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
		final byte[] key = MessageDigest.getInstance("SHA-256").digest(mPass);
		final Cipher ret = Cipher.getInstance("AES/GCM/NoPadding");
		ret.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
		return ret;
	}

	private static void writeBytes(DataOutputStream dos, byte[] bytes) throws IOException {
		dos.writeInt(bytes.length);
		dos.write(bytes);
	}

	private static byte[] readBytes(DataInputStream dis) throws IOException {
		final byte[] ret = new byte[dis.readInt()];
		dis.readFully(ret);
		return ret;
	}
}
