package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;

import com.newgen.omni.jts.security.EncodeImage;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class deals with secure Transactions.
 */

public class CPISSecureTxn implements JPISErrors, JPISConstants {
	/**
	 * This method encrypts the content of the data file with the key given after
	 * decoding it and writes it into the destination file.
	 * 
	 * @param SFileName
	 *            String - name of the source file to be encrypted
	 * @param PasswordAlgorithm
	 *            String - type of algorithm for encryption. Ex:DES
	 * @param EncrKey
	 *            String - key for encryption
	 * @param DFileName
	 *            String - name of the destination file to be written after encryption
	 * @throws JPISException
	 */
	public static void EncryptDoc_MT( String SFileName, String PasswordAlgorithm, String EncrKey, String DFileName ) throws JPISException {
		int JtsCode;
		String message = null;
		try {
			byte[] bytKey = EncodeImage.decodeImageData( EncrKey );
			SecretKeySpec sckey = new SecretKeySpec( bytKey, PasswordAlgorithm );
			Cipher encrCipher = Cipher.getInstance( PasswordAlgorithm );
			encrCipher.init( Cipher.ENCRYPT_MODE, sckey );
			FileInputStream fis = new FileInputStream( SFileName );
			CipherInputStream cis = new CipherInputStream( fis, encrCipher );
			FileOutputStream fos = OpenDestination( DFileName, fis );
			byte[] b = new byte[MaxWriteSize];
			int i;
			try {
				i = cis.read( b );
				while ( i != -1 ) {
					fos.write( b, 0, i );
					i = cis.read( b );
				}
			} catch ( IOException ISExcep ) {
				try {
					if ( cis != null )
						cis.close();
				} catch ( IOException IOExc ) {
				}
				try {
					fos.close();
				} catch ( IOException IOExc ) {
				}
				message = "EncryptDoc_MT : Exception occured while reading from the file" + SFileName + " " + ISExcep.getMessage();
				throw new JPISException( JPIS_ERR_IO_ERROR, message );
			}
			if ( fos != null )
				fos.close();
			if ( cis != null )
				cis.close();
			if ( fis != null )
				fis.close();
			return;
		} catch ( Exception e ) {
			JtsCode = -1000;
			CPISGeneral.ErrorLog_MT( -1000, JtsCode, "EncryptDoc_MT/Exception", e.getMessage(), false, null, e );
			message = "EncryptDoc_MT/Exception : " + e.getMessage();
			throw new JPISException( JtsCode, message );
		} catch ( Error er ) {
			JtsCode = -1000;
			CPISGeneral.ErrorLog_MT( -1000, JtsCode, "EncryptDoc_MT/Error", er.getMessage(), false, null, er );
			message = "EncryptDoc_MT/Error : " + er.getMessage();
			throw new JPISException( JtsCode, message );
		}
	}

	/**
	 * This method Decrypts the contents of the file into another file by using
	 * appropriate key based on the Type of algorithm
	 * 
	 * @param SFileName
	 *            String - name of the source file to be decrypted
	 * @param PasswordAlgorithm
	 *            String - type of algorithm for encryption. Ex:DES
	 * @param EncrKey
	 *            String - key for decryption
	 * @param DFileName
	 *            String - name of the decrypted destination file
	 * @throws JPISException
	 */
	public static void DecryptDoc_MT( String SFileName, String PasswordAlgorithm, String EncrKey, String DFileName ) throws JPISException {
		int JtsCode;
		String message = null;

		try {
			byte[] bytKey = EncodeImage.decodeImageData( EncrKey );
			SecretKeySpec sckey = new SecretKeySpec( bytKey, PasswordAlgorithm );
			Cipher encrCipher = Cipher.getInstance( PasswordAlgorithm );
			encrCipher.init( Cipher.DECRYPT_MODE, sckey );
			FileInputStream fis = new FileInputStream( SFileName );
			CipherInputStream cis = new CipherInputStream( fis, encrCipher );
			FileOutputStream fos = OpenDestination( DFileName, fis );
			byte[] b = new byte[MaxWriteSize];
			int i;
			try {
				i = cis.read( b );
				while ( i != -1 ) {
					fos.write( b, 0, i );
					i = cis.read( b );
				}
			} catch ( IOException ISExcep ) {
				try {
					if ( cis != null )
						cis.close();
				} catch ( IOException IOExc ) {
				}
				try {
					fos.close();
				} catch ( IOException IOExc ) {
				}
				message = "DecryptDoc_MT : Exception occured while reading from the file" + SFileName + " " + ISExcep.getMessage();
				throw new JPISException( JPIS_ERR_IO_ERROR, message );
			}
			if ( fos != null )
				fos.close();
			if ( cis != null )
				cis.close();
			if ( fis != null )
				fis.close();

			return;
		} catch ( Exception e ) {
			JtsCode = -1000;
			CPISGeneral.ErrorLog_MT( -1000, JtsCode, "DecryptDoc_MT/Exception", e.getMessage(), false, null, e );
			message = "DecryptDoc_MT/Exception : " + e.getMessage();
			throw new JPISException( JtsCode, message );
		} catch ( Error er ) {
			JtsCode = -1000;
			CPISGeneral.ErrorLog_MT( -1000, JtsCode, "DecryptDoc_MT/Error", er.getMessage(), false, null, er );
			message = "DecryptDoc_MT/Error : " + er.getMessage();
			throw new JPISException( JtsCode, message );
		}
	}

	/**
	 * Opens the destination file. If it cannot be opened, the source stream is closed before the
	 * exception goes on.
	 */
	private static FileOutputStream OpenDestination( String DFileName, FileInputStream fis ) throws IOException {
		try {
			return new FileOutputStream( DFileName );
		} catch ( IOException openExc ) {
			fis.close();
			throw openExc;
		}
	}
}
