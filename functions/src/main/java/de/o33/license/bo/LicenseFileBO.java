package de.o33.license.bo;

import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.local.bouncycastle.openpgp.PGPCompressedData;
import org.local.bouncycastle.openpgp.PGPEncryptedDataList;
import org.local.bouncycastle.openpgp.PGPException;
import org.local.bouncycastle.openpgp.PGPLiteralData;
import org.local.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.local.bouncycastle.openpgp.PGPSecretKey;
import org.local.bouncycastle.openpgp.PGPUtil;
import org.local.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.local.bouncycastle.openpgp.bc.BcPGPSecretKeyRingCollection;
import org.local.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.local.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.local.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;

/**
 * A module's licence file: an OpenPGP message encrypted to the maker's key, which a licensed release carries
 * in the module jar as {@value #KEY_RESOURCE}. It licenses the queues named in its property {@code queues}
 * (comma-separated) for at most {@code maxUsers} users.
 */
public class LicenseFileBO {

	private static final String KEY_RESOURCE = "/de/o33/license/license.key";

	private final List<String> invalidReasons = new ArrayList<String>();

	private int maxAllowedUsers = 0;

	/**
	 * An unreadable or tampered file throws. A license for another key, or one missing a queue,
	 * only records a reason, so callers must check isValid().
	 */
	public LicenseFileBO(IRuntimeEnvironment context, String path, List<String> queueNames) throws IOException, PGPException {
		PGPEncryptedDataList encryptedData;
		try (InputStream in = new FileInputStream(path)) {
			encryptedData = find(in, PGPEncryptedDataList.class);
		}
		// Without the key resource, keys stays null, the loop never runs, and the license is
		// reported as not for this module.
		BcPGPSecretKeyRingCollection keys = null;
		try (InputStream keyRing = LicenseFileBO.class.getResourceAsStream(KEY_RESOURCE)) {
			if (keyRing != null) {
				keys = new BcPGPSecretKeyRingCollection(PGPUtil.getDecoderStream(keyRing));
			}
		}
		PGPSecretKey key = null;
		PGPPublicKeyEncryptedData data = null;
		// Stops at the first public-key session whose key id is in the ring; data is left on that
		// session.
		for (int i = 0; keys != null && key == null && i < encryptedData.size(); i++) {
			if (encryptedData.get(i) instanceof PGPPublicKeyEncryptedData) {
				data = (PGPPublicKeyEncryptedData) encryptedData.get(i);
				key = keys.getSecretKey(data.getKeyID());
			}
		}
		if (key == null) {
			invalidReasons.add("The license is not for this module.");
			return;
		}

		Properties license = new Properties();
		license.load(find(data.getDataStream(new BcPublicKeyDataDecryptorFactory(key.extractPrivateKey(
				new BcPBESecretKeyDecryptorBuilder(new BcPGPDigestCalculatorProvider()).build(new char[0])))),
				PGPLiteralData.class).getInputStream());
		// Only integrity-protected data is checked, and only after load() has read it to the end.
		if (data.isIntegrityProtected() && !data.verify()) {
			throw new PGPException("License file tampered");
		}
		// Names are matched exactly, so "a, b" licenses " b" and not "b".
		List<String> licensedQueues = Arrays.asList(license.getProperty("queues", "").split(","));
		// A missing maxUsers means 0 users; a non-numeric value throws NumberFormatException.
		maxAllowedUsers = Integer.parseInt(license.getProperty("maxUsers", "0"));
		context.getLog().debug("License for queues " + licensedQueues + " and " + maxAllowedUsers + " users");
		for (String queueName : queueNames) {
			if (!licensedQueues.contains(queueName)) {
				invalidReasons.add("Queue " + queueName + " is not licensed.");
			}
		}
	}

	/** the first object of this type in an OpenPGP stream, looking into compressed data */
	private static <T> T find(InputStream in, Class<T> type) throws IOException, PGPException {
		BcPGPObjectFactory factory = new BcPGPObjectFactory(PGPUtil.getDecoderStream(in));
		for (Object object = factory.nextObject(); object != null; object = factory.nextObject()) {
			if (type.isInstance(object)) {
				return type.cast(object);
			} else if (object instanceof PGPCompressedData) {
				// Only the first compressed packet is searched; objects after it in the outer
				// stream are never examined.
				return find(((PGPCompressedData) object).getDataStream(), type);
			}
		}
		throw new PGPException("No " + type.getSimpleName() + " in the license file");
	}

	public boolean isValid() {
		return invalidReasons.isEmpty();
	}

	/**
	 * Base64 of the decimal text: 25 users give "MjU=".
	 */
	public String getMaxAllowedUsersAsEncodedString() {
		return Base64.getEncoder().encodeToString(String.valueOf(maxAllowedUsers).getBytes());
	}

	public void printInvalidReasons(Log log) {
		for (String reason : invalidReasons) {
			log.error(reason);
		}
	}
}
