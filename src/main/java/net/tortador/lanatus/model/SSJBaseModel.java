/*
 * Gives every model deep copying through Java serialization and storage as a string under a file
 * and key via CollectPrefs. saveObject serializes the object, turns the bytes into an ISO-8859-1
 * string, passes it through AppUtil.encryptDes and URL-encodes the result. loadObject undoes these
 * steps in reverse order, and both directions keep the plain text whenever the cipher helper
 * returns null.
 */
package net.tortador.lanatus.model;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;

import unnamed.AppLogger;
import unnamed.AppUtil;
import unnamed.CollectPrefs;

public class SSJBaseModel implements Serializable {

	private static final long serialVersionUID = 0L;

	/**
	 * Writes this object to an in-memory stream and reads it back, so every referenced field must
	 * be Serializable. Any failure is logged and null is returned.
	 */
	@Override
	public SSJBaseModel clone() {
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream out;
		try {
			out = new ObjectOutputStream(bos);
			out.writeObject(this);
			out.close();
			final ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
			ObjectInputStream in;
			in = new ObjectInputStream(bis);
			final SSJBaseModel newObject = (SSJBaseModel) in.readObject();
			in.close();
			return newObject;
		} catch (final Exception e) {
			AppLogger.error(this, e.toString());
		}

		return null;
	}

	/**
	 * For example, "a.jpg,b.jpg" gives "a.jpg". Null comes back as null, and if split yields no
	 * parts, as for ",", the input is returned unchanged.
	 */
	protected String getUrl(final String url) {
		String u = url;

		if (url != null) {
			final String urls[] = url.split(",");
			if (urls.length > 0) {
				u = urls[0];
			}
		}

		return u;
	}

	/**
	 * Null in gives null out; split drops trailing empty parts, so "a,b," gives two entries.
	 */
	protected String[] getUrls(final String url) {
		String u[] = null;

		if (url != null) {
			u = url.split(",");
		}
		return u;
	}

	/**
	 * ISO-8859-1 maps chars 0 to 255 back to single bytes, matching how serialize turned the bytes
	 * into chars.
	 */
	private SSJBaseModel deSerialization(String base64_encode) throws IOException, ClassNotFoundException {
		base64_encode = URLDecoder.decode(base64_encode, "UTF-8");
		String decrypt = AppUtil.decryptDes(base64_encode);
		if (decrypt == null) {
			decrypt = base64_encode;
		}

		final ByteArrayInputStream bais = new ByteArrayInputStream(decrypt.getBytes("ISO-8859-1"));
		final ObjectInputStream ois = new ObjectInputStream(bais);
		final Object obj = ois.readObject();
		ois.close();
		bais.close();
		return (SSJBaseModel) obj;
	}

	/**
	 * Returns null when reading or decoding fails. A null stored value makes URL decoding throw a
	 * NullPointerException, which is caught and logged here.
	 */
	protected SSJBaseModel loadObject(final String filename, final String key, final Context context) {
		SSJBaseModel object = null;
		String value = null;

		try {
			value = CollectPrefs.getStringFromFile(context, filename, key);
			object = deSerialization(value);

		} catch (final IOException e) {
			AppLogger.error(this, e.toString());
		} catch (final ClassNotFoundException e) {
			AppLogger.error(this, e.toString());
		} catch (final NullPointerException e) {
			AppLogger.error(this, e.toString());
		}

		return object;
	}

	// 要将该类序列化出来存储，子类不需要定义serialize和deSerialization的方法
	private String serialize(final SSJBaseModel object) throws IOException {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(object);
		String dumpString = new String(baos.toString("ISO-8859-1"));
		String enDumpString = AppUtil.encryptDes(dumpString);
		if (enDumpString == null) {
			enDumpString = dumpString;
		}

		enDumpString = URLEncoder.encode(enDumpString, "UTF-8");
		oos.close();
		baos.close();
		return enDumpString;
	}

	/**
	 * Returns false only when serialization throws; otherwise the string goes to CollectPrefs and
	 * true is returned.
	 */
	protected boolean saveObject(final String filename, final String key, final Context context) {
		String string = null;

		try {
			string = serialize(this);
		} catch (final IOException e) {
			AppLogger.error(this, e.toString());
		}

		if (string == null) {
			return false;
		}

		CollectPrefs.putStringInFile(context, filename, key, string);
		return true;
	}
}
