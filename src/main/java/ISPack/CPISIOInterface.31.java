/*
 * Rewrites one field of the recovery header kept in a volume block's image file.
 * ISChangeVolBlockSize_MT replaces the block size and ISChangeReplicateType_MT the replicate type.
 * Both build the image file name from the volume, block and site ids, split the volume block path
 * into an SMS label and a directory, then read a version-dependent number of header bytes. They
 * decode those bytes into a JPISRecoverVolBlock through CPISGeneral, change the one field,
 * re-encode it and write the same number of bytes back. Every failure is logged through
 * CPISGeneral.ErrorLog_MT and leaves as a JPISException.
 */
package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverVolBlock;

import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.S3Object;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;

/**
 * Has no instance state: both methods are static and protected, work only on their arguments, and
 * reach storage through the CSMSRqstr handle or an S3 client from CImageServer.
 */
public class CPISIOInterface implements JPISErrors, 
JPISConstants,
SMSfOpenMode
{

	/**
	 * Read-modify-write of the block size. When SMSType is 0x02 the header is a separate S3
	 * object, reached through the client returned for CabinetName and SiteId. For any other type
	 * except 0x03 it is read and written through handleToSMS. The decode and encode steps are
	 * shared with ISChangeReplicateType_MT, so a header layout change in CPISGeneral affects both.
	 */
	protected static void ISChangeVolBlockSize_MT(final short VolumeId,final int VolBlockId,final short SiteId,
			final String VolBlockPath, final String SiteAddress, final short PortId, final short NewVolBlockSize, CSMSRqstr handleToSMS, final String Version, final String CabinetName, final short SMSType, JtsImgSrvr JtsIsrvr) throws JPISException
	{
		JPDBString ImgFileName = new JPDBString();
		String message = null;
		int Stat;
		int JtsCode = 0;
		try
		{

			// ImgFileName is an output holder that BuildImageFileName fills; a false return means
			// no usable name and the call stops with -6001.
			if(!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, SiteId, (short)0, (short)0, Version, ImgFileName))
			{
				CPISGeneral.ErrorLog_MT(3, -6001,"ISChangeVolBlockSize_MT","Conversion failed while building Image File name", false, null);
				throw new JPISException(-6001, "ISChangeVolBlockSize_MT: Conversion failed while building Image File name");
			}
			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();

			// Splits VolBlockPath into SMSLabel and SMSFilePath through holders; any nonzero
			// status is reported as an invalid label length.
			Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
			if(Stat != 0)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,"ISChangeVolBlockSize_MT","Invalid SMS label length", false, null);
				throw new JPISException(-6001,"ISChangeVolBlockSize_MT: Invalid SMS label length");
			}
			// Length of the recovery header depends on the image version
			short VolBlockHeader = 0;
			// Versions are compared after trimming, so " 3.5" matches; "2.0" and unknown versions
			// leave the header length at 0.
			if(Version.trim().equals("3.0"))
       				VolBlockHeader = 112;
			else if(Version.trim().equals("3.5")||Version.trim().equals("4.0"))
       				VolBlockHeader = 433;
			
			// The directory plus image file name is the full SMS path, and the S3 branch also
			// embeds it in the object key.
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

			if(SMSType == 0x02)
	 		{
				String smsName=null,folderName=null;
				// The label may carry a bucket and a folder: "b1:f1" gives bucket "b1" and folder
				// "f1", while "b1" alone gives folder "", so the key then starts with "/".
				int pos = SMSLabel.value.indexOf(":",0);
				if(pos ==-1)
				{
					smsName = SMSLabel.value;
					folderName="";
				}
				else
				{
					smsName = SMSLabel.value.substring(0, pos);
					folderName = SMSLabel.value.substring(pos+1);
				}
	 			if(!Version.trim().equals("2.0"))
	 			{
	 				// The object key is folder/Cabinet_path_0, for example "f1/C_dir/img_0" for
	 				// cabinet "C" and path "dir/img"; the same name is used for the temporary
	 				// cache file below.
	 				String strFileName = CabinetName+"_"+SMSFilePath.value+"_"+0;
		 			AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName, SiteId, JtsIsrvr);
		 			S3Object object = objS3.getObject(smsName, folderName+"/"+strFileName);
		 			byte[] outData;
		 			InputStream instream = null;
	 				try 
	 				{
	 					int offset=0,nBytesRead=0,nBytesToBeRead=0;
	 					instream = object.getObjectContent();
	 					outData = new byte[VolBlockHeader];
	 					nBytesToBeRead=VolBlockHeader;
	 					// A single read may return fewer bytes than asked, so reading goes on
	 					// until the header is full or the stream ends. With 433 bytes and reads of
	 					// 200, 200 and 33, offset goes 200, 400, 433 and the count left reaches 0.
	 					// A shorter object leaves the tail of outData as zeros.
	 					while ((nBytesToBeRead > 0)  && (nBytesRead = instream.read(outData, offset, nBytesToBeRead)) > 0) 
	    				{
	 						offset += nBytesRead;
	 						nBytesToBeRead-=nBytesRead;
	    				}
	 					
					} 
	 				catch (IOException e) 
					{
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),-6012,"ISChangeVolBlockSize_MT/Amazon S3 or HCP"," IOException occured while fetching recovery info : "+ e.getMessage(), false, null,e);
						message = "ISChangeVolBlockSize_MT/Amazon S3 or HCP : IOException occured while fetching recovery info : "+ e.getMessage();
						throw new JPISException(-6012,message);
					}
					catch (AmazonServiceException e) 
					{
					 	CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),"ISChangeVolBlockSize_MT/Amazon S3 or HCP"," AmazonServiceException occured while fetching recovery info : "+ e.getMessage(), false, null,e);
					 	message = "ISChangeVolBlockSize_MT/Amazon S3 or HCP : AmazonServiceException occured while fetching recovery info : "+ e.getMessage();
					 	throw new JPISException(getSMSTypeErrorCode(SMSType),message);
					} 
					catch (AmazonClientException e) 
					{
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),"ISChangeVolBlockSize_MT/Amazon S3 or HCP"," AmazonClientException occured while fetching recovery info : "+ e.getMessage(), false, null,e);
					 	message = "ISChangeVolBlockSize_MT/Amazon S3 or HCP : AmazonClientException occured while fetching recovery info : "+ e.getMessage();
					 	throw new JPISException(getSMSTypeErrorCode(SMSType),message);
					}
					finally
					{
	 					// An IOException from close is not caught here and reaches the outer
	 					// handler, which reports it with -1000.
	 					if(instream !=null)
	 						instream.close();
					}
					JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
					try
					{
						// Decodes the fetched bytes into the header fields according to Version; a
						// decode IOException becomes -6012.
						CPISGeneral.ConvertByteArrayToVolBlockInfo(outData, VolBlkInfo, Version);
					}
					catch(IOException e)
					{
						CPISGeneral.ErrorLog_MT(3, -6012,"ISChangeVolBlockSize_MT/ConvertByteArrayToVolBlockInfo", "Exception occured while preparing VolBlock info "+e.getMessage(), false, null, e);
						throw new JPISException(-6012,"ISChangeVolBlockSize_MT/ConvertByteArrayToVolBlockInfo: Exception occured while preparing VolBlock info "+e.getMessage());
					}
					// Only the block size changes; every other decoded field is written back as
					// read.
					VolBlkInfo.m_sVolBlockSize = NewVolBlockSize;
					byte[] inData;
					try 
					{
						inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo, Version);
	 					// The encoded header must have exactly the length that was read, so the
	 					// object keeps the same size and layout as before; otherwise the call
	 					// stops with -6001.
	 					if(Array.getLength(inData) != VolBlockHeader)
						{
							CPISGeneral.ErrorLog_MT(3, -6001, "ISChangeVolBlockSize_MT/ConvertVolBlockInfoToByteArray","Recovery info data not build properly", false, null);
							throw new JPISException(-6001,"ISChangeVolBlockSize_MT/ConvertVolBlockInfoToByteArray :Recovery info data not build properly");
						}
			 		} 
					catch (IOException ISExcep)
			 		{
						CPISGeneral.ErrorLog_MT(3, -6012, "ISChangeVolBlockSize_MT","Exception occured while preparing Recovery info data", false, null,ISExcep);
			 			throw new JPISException(-6012,"ISChangeVolBlockSize_MT :Exception occured while preparing Recovery info data");
			 		}
	 				// The new header goes to a temporary file named like the object key in
	 				// CImageServer.CacheDir and is uploaded from there.
	 				final File hFile = new File(CImageServer.CacheDir,strFileName);
	 				FileOutputStream fio = null;
	 				try 
	 				{
	 					fio = new FileOutputStream(hFile);
	 					fio.write(inData);
						fio.flush();
	 					// The upload runs after flush and before close, so the file already holds
	 					// all of inData. The finally block then closes and deletes the temporary
	 					// file whether or not the upload succeeded.
	 					objS3.putObject(smsName, folderName+"/"+strFileName, hFile);
	 				}
	 				catch (FileNotFoundException e) 
	 				{
	 					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6004,"ISChangeVolBlockSize_MT/Amazon S3 or HCP","Exception occured while writing recovery info : "+ e.getMessage(), false, null,e);
	 					message = "ISChangeVolBlockSize_MT/Amazon S3 or HCP : Exception occured while writing recovery info : "+ e.getMessage();
	 					throw new JPISException(getSMSTypeErrorCode(SMSType),message);
	 				} 
					catch (IOException e) 
					{
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),-6012,"ISChangeVolBlockSize_MT/Amazon S3 or HCP"," IOException occured while writing recovery info : "+ e.getMessage(), false, null,e);
						message = "ISChangeVolBlockSize_MT/Amazon S3 or HCP : IOException occured while writing recovery info : "+ e.getMessage();
						throw new JPISException(-6012,message);
					}
					catch (AmazonServiceException e) 
					{
					 	CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),"ISChangeVolBlockSize_MT/Amazon S3 or HCP"," AmazonServiceException occured while writing recovery info : "+ e.getMessage(), false, null,e);
					 	message = "ISChangeVolBlockSize_MT/Amazon S3 or HCP : AmazonServiceException occured while writing recovery info : "+ e.getMessage();
					 	throw new JPISException(getSMSTypeErrorCode(SMSType),message);
					} 
					catch (AmazonClientException e) 
					{
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),"ISChangeVolBlockSize_MT/Amazon S3 or HCP"," AmazonClientException occured while writing recovery info : "+ e.getMessage(), false, null,e);
					 	message = "ISChangeVolBlockSize_MT/Amazon S3 or HCP : AmazonClientException occured while writing recovery info : "+ e.getMessage();
					 	throw new JPISException(getSMSTypeErrorCode(SMSType),message);
					}
	 				finally
	 				{
	 					if(fio != null)
	 					fio.close();
	 					if(hFile.exists())
	 					hFile.delete();
	 				}
	 			} // End of S3
	 		}
			else if(SMSType == 0x03)
			{
				 
			}
			else // SMS
			{
				CSMSFileStruct SMSFile = new CSMSFileStruct();
				// Sets up a read of VolBlockHeader bytes at position 0 of the image file, using
				// the 196609 attribute value.
				SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value, 196609,0, VolBlockHeader);
				if(Version.trim().equals("2.0"))
				{
				}
				else
				{
					byte[] outData = new byte[VolBlockHeader];
					// ReadFile fills outData; a nonzero status is the SMS error code and is reused
					// as the JPISException code, with handleToSMS.m_errStr as the message.
					Stat = handleToSMS.ReadFile(SMSFile, outData);
					if(Stat != 0)
					{
						CPISGeneral.ErrorLog_MT(1, Stat,"ISChangeVolBlockSize_MT/ReadFile",handleToSMS.m_errStr, false, null);
						throw new JPISException(Stat,"ISChangeVolBlockSize_MT: "+handleToSMS.m_errStr);
					}
	                    JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
						try
						{
							CPISGeneral.ConvertByteArrayToVolBlockInfo(outData, VolBlkInfo, Version);
						}
						catch(IOException e)
						{
							CPISGeneral.ErrorLog_MT(3, -6012,"ISChangeVolBlockSize_MT/ConvertByteArrayToVolBlockInfo", "Exception occured while preparing VolBlock info "+e.getMessage(), false, null, e);
							throw new JPISException(-6012,"ISChangeVolBlockSize_MT/ConvertByteArrayToVolBlockInfo: Exception occured while preparing VolBlock info "+e.getMessage());
						}
						// As in the S3 branch, only the block size is replaced before re-encoding.
						VolBlkInfo.m_sVolBlockSize = NewVolBlockSize;
						// The same file struct is reset with the 196610 attribute value before
						// writing; path, label, position and length stay the same, so the write
						// covers exactly the bytes that were read.
						SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value, 196610,0, VolBlockHeader);
						byte[] inData = null;
						try 
						{
							inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo, Version);
							// A length mismatch would write a header of a different size over the
							// old one, so it stops the call before WriteFile with -6001.
							if(Array.getLength(inData) != VolBlockHeader)
							{
								CPISGeneral.ErrorLog_MT(3, -6001, "ISChangeVolBlockSize_MT/ConvertVolBlockInfoToByteArray","Recovery info data not build properly", false, null);
								throw new JPISException(-6001,"ISChangeVolBlockSize_MT/ConvertVolBlockInfoToByteArray :Recovery info data not build properly");
							}
						} 
						catch (IOException ISExcep)
						{
							CPISGeneral.ErrorLog_MT(3, -6012, "ISChangeVolBlockSize_MT","Exception occured while preparing Recovery info data", false, null,ISExcep);
							throw new JPISException(-6012,"ISChangeVolBlockSize_MT :Exception occured while preparing Recovery info data");
						}
					
					// Writes the re-encoded header back; a nonzero status is rethrown with the SMS
					// error text.
					Stat = handleToSMS.WriteFile(SMSFile,inData);
                    if(Stat != 0)
                    {
						CPISGeneral.ErrorLog_MT(1, Stat,"ISChangeVolBlockSize_MT/WriteFile",handleToSMS.m_errStr, false, null);
						throw new JPISException(Stat,"ISChangeVolBlockSize_MT/WriteFile "+handleToSMS.m_errStr);
                    }
				}
			}
		}
		catch(Exception e)
		{
			// Any Exception raised in the try block is logged and rethrown as a JPISException with
			// code -1000 and the original message prefixed with the method name.
			JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,"ISChangeVolBlockSize_MT/Exception",e.getMessage(), false, null, e);
			message = "ISChangeVolBlockSize_MT/Exception : "+e.getMessage();
			throw new JPISException(JtsCode, message);
		}
		catch(Error er)
		{
			// Errors such as OutOfMemoryError are also turned into a -1000 JPISException, so
			// callers only ever see JPISException from this method.
			JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,"ISChangeVolBlockSize_MT/Error",er.getMessage(), false, null, er);
			message = "ISChangeVolBlockSize_MT/Error : "+er.getMessage();
			throw new JPISException(JtsCode, message);
		}

	} // End of ISChangeVolBlockSize_MT

	/**
	 * Same read-modify-write as the SMS branch of ISChangeVolBlockSize_MT, but it always goes
	 * through handleToSMS with no S3 branch, and it replaces only m_cReplicateType.
	 */
	protected static void ISChangeReplicateType_MT(final short VolumeId,final int VolBlockId,final short SiteId,
			final String VolBlockPath,final String  SiteAddress,final short PortId,final char NewReplicateType,CSMSRqstr handleToSMS,final String Version) throws JPISException
	{
		JPDBString ImgFileName = new JPDBString();
		String message = null;
		int Stat;
		int JtsCode = 0;
		try
		{

			// Failure to build the image file name stops the call with -6001 before any storage is
			// touched.
			if(!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, SiteId, (short)0, (short)0, Version, ImgFileName))
			{
				CPISGeneral.ErrorLog_MT(3, -6001,"ISChangeReplicateType_MT","Conversion failed while building Image File name", false, null);
				throw new JPISException(-6001, "ISChangeReplicateType_MT: Conversion failed while building Image File name");
			}
			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();

			// A nonzero status from splitting the volume block path is reported as an invalid
			// label length.
			Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
			if(Stat != 0)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,"ISChangeReplicateType_MT","Invalid SMS label length", false, null);
				throw new JPISException(-6001,"ISChangeReplicateType_MT: Invalid SMS label length");
			}
			// Length of the recovery header depends on the image version
			short VolBlockHeader = 0;
			if(Version.trim().equals("3.0"))
				VolBlockHeader = 112;
			else if(Version.trim().equals("3.5")||Version.trim().equals("4.0"))
				VolBlockHeader = 433;
			// Full SMS path of the image file: directory part followed by the built file name.
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

			CSMSFileStruct SMSFile = new CSMSFileStruct();
			// Read set-up with the 196609 attribute value and a length of VolBlockHeader bytes at
			// position 0.
			SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value, 196609,0, VolBlockHeader);
			if(Version.trim().equals("2.0"))
			{

			}
			else
			{
				byte[] outData = new byte[VolBlockHeader];
				// The SMS status is passed on as the exception code, with handleToSMS.m_errStr as
				// the text.
				Stat = handleToSMS.ReadFile(SMSFile, outData);
				if(Stat != 0)
				{
					CPISGeneral.ErrorLog_MT(1, Stat,"ISChangeReplicateType_MT/ReadFile",handleToSMS.m_errStr, false, null);
					throw new JPISException(Stat,"ISChangeReplicateType_MT/ReadFile: "+handleToSMS.m_errStr);
				}

				JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();

				try
				{
					// Decoding depends on Version, so the byte layout must match the header length
					// chosen above.
					CPISGeneral.ConvertByteArrayToVolBlockInfo(outData, VolBlkInfo, Version);
				}
				catch(IOException e)
				{
					CPISGeneral.ErrorLog_MT(3, -6012,"ISChangeReplicateType_MT/ConvertByteArrayToVolBlockInfo", "Exception occured while preparing VolBlock info "+e.getMessage(), false, null, e);
					throw new JPISException(-6012,"ISChangeReplicateType_MT/ConvertByteArrayToVolBlockInfo: Exception occured while preparing VolBlock info "+e.getMessage());
				}
				// Only the replicate type changes; every other decoded field is written back
				// unchanged.
				VolBlkInfo.m_cReplicateType = NewReplicateType;
				// Switches to the 196610 attribute value for writing over the same path, position
				// and length.
				SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value, 196610,0, VolBlockHeader);
				byte[] inData = null;
				try 
				{
					inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo, Version);
					// The encoded header must match the length read, so exactly the old header
					// bytes are overwritten.
					if(Array.getLength(inData) != VolBlockHeader)
					{
						CPISGeneral.ErrorLog_MT(3, -6001, "ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray","Recovery info data not build properly", false, null);
						throw new JPISException(-6001,"ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly");
					}
				} 
				catch (IOException ISExcep)
				{
					CPISGeneral.ErrorLog_MT(3, -6012, "ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray","Exception occured while preparing recovery info data "+ISExcep.getMessage(), false, null,ISExcep);
					throw new JPISException(-6012,"ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray : Exception occured while preparing recovery info data "+ISExcep.getMessage());
				}
				// A nonzero write status is logged with level 1 and rethrown carrying the SMS
				// error text.
				Stat = handleToSMS.WriteFile(SMSFile,inData);
				if(Stat != 0)
				{
					CPISGeneral.ErrorLog_MT(1, Stat,"ISChangeReplicateType_MT/WriteFile",handleToSMS.m_errStr, false, null);
					throw new JPISException(Stat,"ISChangeReplicateType_MT/WriteFile : "+handleToSMS.m_errStr);
				}
			}
		}
		catch(Exception e)
		{
			// Any Exception from the try block is logged and rethrown as a JPISException with code
			// -1000.
			JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,"ISChangeReplicateType_MT/Exception",e.getMessage(), false, null, e);
			message = "ISChangeReplicateType_MT/Exception : "+e.getMessage();
			throw new JPISException(JtsCode, message);
		}
		catch(Error er)
		{
			// Errors are wrapped the same way, so this method also reports only JPISException to
			// callers.
			JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,"ISChangeReplicateType_MT/Error",er.getMessage(), false, null, er);
			message = "ISChangeReplicateType_MT/Error : "+er.getMessage();
			throw new JPISException(JtsCode, message);
		}
	} // End of ISChangeReplicateType_MT

} // End of Class CPISIOInterface
