/*
 * Lists storage volumes, fetches packet file lists, scans a stored data block for embedded
 * documents, and renames a volume by rewriting its header. The work goes through a remote SMS
 * connection or, for two storage types, through Amazon S3 and HCP clients. Each method except the
 * rename opens its own CSMSRqstr connection, makes its requests, disconnects, and returns results
 * through holders the caller passes in, such as JPDBShort, Vector and JPISGetDocString. The rename
 * uses a handle the caller already holds and never connects or disconnects it. Nonzero SMS status
 * codes are logged and thrown as JPISException, and the outer catch blocks log again and rethrow
 * everything under code -1000 with the method name prefixed to the message.
 */
package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISGetDocString;
import ISPack.ISUtil.JPISRecoverDoc;
import ISPack.ISUtil.JPISRecoverVolBlock;
import ISPack.hcp.HCPClient;
import ISPack.hcp.HCPException;

import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSVolumeInfo;
import NSMS.SMSfOpenMode;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.Bucket;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Vector;

/** Class responsible to carry out I/O functionality
 */
@SuppressWarnings("unchecked")
public class CPISIOInterface implements JPISErrors, JPISConstants, SMSfOpenMode {

	/**
	 * Fetches list of SMS labels
	 */
	public static void ISGetSMSLabels_MT(
			short SiteId,
			String SiteAddress,
			short PortId,
			JPDBShort NoOfVol,
			Vector VolList,
			String CabinetName,
			short SMSType,JtsImgSrvr JtsIsrvr) throws JPISException {

		// The requester is built before the try so the catch blocks can disconnect it. It is
		// created even for the S3 and HCP branches, which never connect it.
		CSMSRqstr hRemoteSMS = new CSMSRqstr();
		String message = null;

		try {

			// SMSType picks the backend: 2 lists Amazon S3 buckets, 3 lists HCP directories, and
			// any other value queries the SMS server. Only the SMS branch sets NoOfVol; the cloud
			// branches leave it unchanged, so there the count is only VolList.size().
			if (SMSType == 2) {
				// Amazon S3: buckets are the volumes
				AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName, SiteId,JtsIsrvr);

				try {
					for (Bucket bucket : objS3.listBuckets())
					{
						// Each name becomes an SMSVolumeInfo with only label filled. Entries are
						// appended, so a VolList passed in with entries keeps them.
						SMSVolumeInfo smsinfo=new SMSVolumeInfo();
						smsinfo.label=bucket.getName();
						VolList.addElement(smsinfo);
					}
				} catch (AmazonServiceException e) {
					CPISGeneral.ErrorLog_MT(
							getSMSTypeErrorCode(SMSType),
							getSMSTypeErrorCode(SMSType),
							"ISGetSMSLabels_MT/Amazon S3 or HCP",
							" AmazonServiceException occured while fetching bucketlist from Amazon S3 or HCP : "
									+ e.getMessage(), false, null, e);

					message = "ISGetSMSLabels_MT/Amazon S3 or HCP : AmazonServiceException occured while fetching bucketlist from Amazon S3 or HCP : "
							+ e.getMessage();
					// The outer catch(Exception) below also catches this JPISException, so the
					// caller receives code -1000 and a doubly prefixed message rather than the
					// SMS-type code.
					throw new JPISException(getSMSTypeErrorCode(SMSType),
							message);
				} catch (AmazonClientException e) {
					CPISGeneral.ErrorLog_MT(
							getSMSTypeErrorCode(SMSType),
							getSMSTypeErrorCode(SMSType),
							"ISGetSMSLabels_MT/Amazon S3 or HCP",
							" AmazonClientException occured while fetching bucketlist from Amazon S3 or HCP : "
									+ e.getMessage(), false, null, e);

					message = "ISGetSMSLabels_MT/Amazon S3 or HCP : AmazonClientException occured while fetching bucketlist from Amazon S3 or HCP : "
							+ e.getMessage();
					throw new JPISException(getSMSTypeErrorCode(SMSType),
							message);
				}

			} else if (SMSType == 3) {
				// HCP: directories are the volumes
				HCPClient hcpClient = CImageServer.JPISGetHCPClient(CabinetName, SiteId,JtsIsrvr);
				try {
					for( String bucket : hcpClient.listDirectories())
					{
						SMSVolumeInfo smsinfo=new SMSVolumeInfo();
						smsinfo.label=bucket;
						VolList.addElement(smsinfo);
					}
				} catch (HCPException e) {
					CPISGeneral.ErrorLog_MT(
							getSMSTypeErrorCode(SMSType),
							getSMSTypeErrorCode(SMSType),
							"ISGetSMSLabels_MT/Amazon S3 or HCP",
							" HCPException occured while fetching bucketlist from Amazon S3 or HCP : "
									+ e.getMessage(), false, null, e);

					message = "ISGetSMSLabels_MT/Amazon S3 or HCP : HCPException occured while fetching bucketlist from Amazon S3 or HCP : "
							+ e.getMessage();
					throw new JPISException(getSMSTypeErrorCode(SMSType),
							message);
				}
			} else {
				// SMS server
				ISConnectToRemoteSMS_MT(hRemoteSMS, SiteAddress,
						PortId, false, null);

				// GetVolumeList fills both NoOfVol and VolList. A nonzero return is the SMS
				// status, and m_errStr holds its text.
				int SMSStat = hRemoteSMS.GetVolumeList(NoOfVol,
						VolList);
				if (SMSStat != 0) {
					String mess = hRemoteSMS.m_errStr;
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false,
							null);
					CPISGeneral.ErrorLog_MT(
							1,
							SMSStat,
							"ISGetSMSLabels_MT/GetVolumeList",
							mess, false, null);
					// Thrown with the SMS status as its code, but the outer catch rewraps it as
					// -1000.
					throw new JPISException(SMSStat, mess);
				}

				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);

			}
		} catch (Exception e) {
			// Every Exception ends here, including the JPISExceptions raised above. It is logged,
			// the connection is released, and it is rethrown as -1000.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"ISGetSMSLabels_MT/Exception", e.getMessage(), false,
					null, e);

			message = "ISGetSMSLabels_MT/Exception : " + e.getMessage();

			if (hRemoteSMS != null) {
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}

			// Throw exception
			throw new JPISException(JtsCode, message);
		} catch (Error er) {
			// Errors such as OutOfMemoryError are also turned into a checked JPISException, so no
			// Error leaves this method.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"ISGetSMSLabels_MT/Error", er.getMessage(), false, null,
					er);

			message = "ISGetSMSLabels_MT/Error : " + er.getMessage();

			if (hRemoteSMS != null) {
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}

			// Throw exception
			throw new JPISException(JtsCode, message);
		}

	}
	/**
	 * Fetches list of file/datablck addresses for packet pn
	 */
	public static void ISGetMissingFiles_MT(
			short SiteId,
			String SiteAddress,
			short PortId, 
			Vector pnList,
			JPDBShort TotalNoOfRecords,
			HashMap vFileList) throws JPISException {

		CSMSRqstr hRemoteSMS = new CSMSRqstr();
		String message = null;

		try {
			ISConnectToRemoteSMS_MT(hRemoteSMS, SiteAddress,
					PortId, false, null);

			// GetPNList takes the packet numbers in pnList and fills TotalNoOfRecords and
			// vFileList. A nonzero return is the SMS status, with its text in m_errStr.
			int SMSStat = hRemoteSMS.GetPNList(pnList,
					TotalNoOfRecords, vFileList);

			if (SMSStat != 0) {
				String mess = hRemoteSMS.m_errStr;
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				CPISGeneral.ErrorLog_MT(
						1,
						SMSStat,
						"ISGetMissingFiles_MT/GetPNList",
						mess, false, null);
				throw new JPISException(SMSStat, mess);
			}

			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
		} catch (Exception e) {
			// As in the listing method, the JPISException above is caught here as well and
			// rethrown under -1000 after disconnecting.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"ISGetMissingFiles_MT/Exception", e.getMessage(), false,
					null, e);

			message = "ISGetMissingFiles_MT/Exception : " + e.getMessage();

			if (hRemoteSMS != null) {
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}

			// Throw exception
			throw new JPISException(JtsCode, message);
		} catch (Error er) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"ISGetMissingFiles_MT/Error", er.getMessage(), false, null,
					er);

			message = "ISGetMissingFiles_MT/Error : " + er.getMessage();

			if (hRemoteSMS != null) {
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}
			// Throw exception
			throw new JPISException(JtsCode, message);
		}

	}
	/**
	 * Reads and fetches document strings from a DataBlock
	 */
	protected static void ISGetDocString_MT(
			String SiteAddress,
			short PortId,
			String SMSLabel,
			String SMSFilePath,
			int DocStart,
			int FileSize,
			JPISGetDocString DocString,
			JPDBShort NoOfDocs) throws JPISException {

		CSMSRqstr hRemoteSMS = new CSMSRqstr();
		int count = 0;
		// TagSize is the byte length of the "ISDOC" marker. ReadSize, set below, is the fixed
		// length of the recovery header that follows each marker.
		int TagSize = 5;
		int beginIndex = 0;
		int fromIndex = 0;
		boolean validOffset = false;				
		byte [] PartStr = null;
		byte [] ReadStr=null;
		byte [] TmpPartStr = null;
		int ReadSize = 960;
		CSMSFileStruct SMSFile = new CSMSFileStruct();
		String docList = new String();
		String message = null;

		try {

			String tagString = new String("ISDOC");

			// Only path, label and mode are set here. Offset and size are set before each ReadFile
			// call.
			SMSFile.SetFileAttributes(SMSFilePath, SMSLabel,
					196609);

			ISConnectToRemoteSMS_MT(hRemoteSMS, SiteAddress,
					PortId, false, null);

			// The file is read in chunks of 634880 bytes while at least one whole chunk remains
			// between DocStart and FileSize, and the shorter tail is handled after this loop.
			// Throughout, PartStr[0] stands for file offset DocStart, which is why indexes found
			// in the buffer can simply be added to DocStart.
			while (DocStart < FileSize
					&& ((FileSize - DocStart) >= 634880)) {

				byte[] outData = new byte[634880];

				SMSFile.m_nSize = 634880;
				SMSFile.m_nOffset = DocStart;

				int SMSStat = hRemoteSMS.ReadFile(SMSFile, outData);

				if (SMSStat != 0) {
					String mess = new String(hRemoteSMS.m_errStr);
					CPISGeneral.ErrorLog_MT(
							1,
							SMSStat,
							"ISGetDocString_MT/ReadFile",
							hRemoteSMS.m_errStr, false, null);
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					throw new JPISException(SMSStat, mess);
				}

				/**
				 * If PartStr is null, outData is assigned to it
				 * 
				 *      Else
				 * 
				 * outData is appended to PartStr
				 */
				if(PartStr == null) {
					PartStr = outData;
				} else {

					TmpPartStr = new byte[PartStr.length + outData.length];
					System.arraycopy(PartStr, 0, TmpPartStr, 0, PartStr.length);
					System.arraycopy(outData, 0, TmpPartStr, PartStr.length,
							outData.length);
					PartStr = TmpPartStr;

				}

				int len = PartStr.length;

				// Each pass finds one marker, decodes its header, records the document, and slices
				// the buffer to begin just past that document. Every break clears PartStr, so the
				// next chunk is read fresh at the updated DocStart.
				do {
					// Get the first occurance of 'ISDOC' from the current
					// position
					try {
						beginIndex = CPISGeneral.getBinaryStartIndex(PartStr, tagString
								.getBytes(CImageServer.ISEncoding), fromIndex);
					} catch(UnsupportedEncodingException e) {
						String mess = "Encoding not supported :" + e.getMessage();
						CPISGeneral.ErrorLog_MT(
								4,
								-6012,
								"ISGetDocString_MT/getBinaryStartIndex",
								mess, false, null, e);
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
						throw new JPISException(-6012, mess);
					}

					if(beginIndex == -1) {

						// With no marker left, DocStart advances by len - 4, so the next read
						// overlaps the last 4 bytes and still catches a marker split across the
						// chunk boundary. Example: a 634880-byte buffer read at DocStart 0 moves
						// DocStart to 634876.
						DocStart += (len - TagSize + 1);						
						validOffset = false;
						PartStr = null;
						beginIndex = fromIndex = 0;

						break;

					}

					// Valid tag found, assign the valid offset to fromIndex
					fromIndex = beginIndex + TagSize;
					validOffset = true;

					// Found the TAG
					// Adjust the DocStart position to point to 'ISDOC'
					DocStart += beginIndex;

					// The 960-byte header must lie wholly in the buffer. If it does not, DocStart
					// already points at the marker, so clearing PartStr makes the next read start
					// at the marker and fetch the header whole.
					if(validOffset && (fromIndex + ReadSize) > len) {

						validOffset = false;
						beginIndex = fromIndex = 0;
						PartStr = null;
						break;

					}

					// Read the DocIndex, DocSize values
					JPISRecoverDoc recDoc = new JPISRecoverDoc();
					try {
						ReadStr = new byte[ReadSize];
						// Exactly ReadSize bytes after the marker are copied, and
						// ConvertByteArrayToRecoveryInfo decodes m_nDocIndex and m_nDocSize from
						// them. A decoding IOException is raised as -6012.
						System.arraycopy(PartStr, fromIndex, ReadStr, 0, ReadSize);
						CPISGeneral.ConvertByteArrayToRecoveryInfo(ReadStr, recDoc,
								new JPDBRecoverDocData());
					} catch (IOException e) {
						CPISGeneral.ErrorLog_MT(
								4,
								-6012,
								"ISGetDocString_MT/ConvertByteArrayToRecoveryInfo",
								"Exception occured while preparing Recovery info "
								+ e.getMessage(), false, null, e);
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
						throw new JPISException(-6012,
								"Exception occured while preparing Recovery info "
								+ e.getMessage());
					}

					//DocList
					docList = docList.concat(recDoc.m_nDocIndex + "#"
							+ recDoc.m_nDocSize + "#" + DocStart + ",");

					// Increment the counter
					count++;
					// DocStart now points at the first byte of the document body, and fromIndex
					// points at the same place in the buffer.
					DocStart += (TagSize + ReadSize);
					fromIndex += ReadSize;

					// Check if there is atleast 'm_nDocSize' of data in outData
					// string
					//    from 'fromIndex'
					if(validOffset && (fromIndex + recDoc.m_nDocSize) >= len) {
						// The document body reaches or passes the end of the buffer, so DocStart
						// jumps past the whole body and the next chunk is read from there.
						// Example: a marker at index 1000 with m_nDocSize 700000 gives fromIndex
						// 1965; since 1965 + 700000 ≥ 634880, DocStart moves on by 1000 + 965 +
						// 700000.
						PartStr = null;
						beginIndex = fromIndex = 0;
						validOffset = false;
						DocStart += recDoc.m_nDocSize;
						break;
					}

					DocStart += recDoc.m_nDocSize;
					// beginIndex becomes the buffer index just past this document, and slicing
					// from there keeps PartStr[0] aligned with DocStart. Example: a marker at 10
					// with m_nDocSize 100 gives 10 + 5 + 960 + 100 = 1075.
					beginIndex += (TagSize + ReadSize + recDoc.m_nDocSize);
					len -= beginIndex;
					TmpPartStr = new byte[PartStr.length - beginIndex];
					System.arraycopy(PartStr, beginIndex, TmpPartStr, 0,
							TmpPartStr.length);

					PartStr = TmpPartStr;
					beginIndex = fromIndex = 0;
					len = PartStr.length;

				} while(validOffset);

			}

			// The remaining part is shorter than one read chunk.
			// It must be scanned as well, else the final part
			// would be left out leading to truncation of data
			if ((DocStart < FileSize)
					&& ((FileSize - DocStart) < 634880)) {

				// The read covers exactly the FileSize - DocStart bytes left, so the buffer ends
				// at the end of the file. Example: FileSize 700000 with DocStart 634876 reads
				// 65124 bytes.
				byte[] outData = new byte[FileSize - DocStart];

				SMSFile.m_nOffset = DocStart;
				SMSFile.m_nSize = FileSize - DocStart;

				int SMSStat = hRemoteSMS.ReadFile(SMSFile, outData);

				if (SMSStat != 0) {
					CPISGeneral.ErrorLog_MT(
							1,
							SMSStat,
							"ISGetDocString_MT/ReadFile",
							hRemoteSMS.m_errStr, false, null);
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					throw new JPISException(SMSStat, hRemoteSMS.m_errStr);
				}

				/**
				 *  If PartStr is null, outData is assigned to it
				 *  
				 *       Else
				 * 
				 *  outData is appended to PartStr
				 */
				if(PartStr == null) {
					PartStr = outData;
				} else {
					TmpPartStr = new byte[PartStr.length + outData.length];
					System.arraycopy(PartStr, 0, TmpPartStr, 0, PartStr.length);
					System.arraycopy(outData, 0, TmpPartStr, PartStr.length,
							outData.length);
					PartStr = TmpPartStr;
				}

				int len = PartStr.length;

				do {
					// Get the first occurance of 'ISDOC' from the current
					// position
					try {
						// This scan follows the same steps as the chunk loop, except that it has
						// no check that the header fits before copying it.
						beginIndex = CPISGeneral.getBinaryStartIndex(PartStr, tagString
								.getBytes(CImageServer.ISEncoding), fromIndex);
					} catch(UnsupportedEncodingException e) {
						String mess = "Encoding not supported :" + e.getMessage();
						CPISGeneral.ErrorLog_MT(
								4,
								-6012,
								"ISGetDocString_MT/getBinaryStartIndex",
								mess, false, null, e);
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
						throw new JPISException(-6012, mess);
					}

					if(beginIndex == -1) {

						validOffset = false;
						// With no further marker, DocStart moves past the rest of the buffer,
						// which equals FileSize when the buffer is just the tail read above.
						DocStart += len;
						beginIndex = fromIndex = 0;
						break;
					}

					//Valid tag found, assign the valid offset to fromIndex
					validOffset = true;

					// Found the TAG
					// Adjust the DocStart position to point to 'ISDOC'
					DocStart += beginIndex;
					fromIndex = beginIndex + TagSize;

					// Read the DocIndex, DocSize values
					JPISRecoverDoc recDoc = new JPISRecoverDoc();
					try {
						ReadStr = new byte[ReadSize];
						System.arraycopy(PartStr, fromIndex, ReadStr, 0, ReadSize);
						CPISGeneral.ConvertByteArrayToRecoveryInfo(ReadStr, recDoc,
								new JPDBRecoverDocData());
					} catch (IOException e) {
						CPISGeneral.ErrorLog_MT(
								4,
								-6012,
								"ISGetDocString_MT/ConvertByteArrayToRecoveryInfo",
								"Exception occured while preparing Recovery info "
								+ e.getMessage(), false, null, e);
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
						throw new JPISException(-6012,
								"Exception occured while preparing Recovery info "
								+ e.getMessage());
					}

					docList = docList.concat(recDoc.m_nDocIndex + "#"
							+ recDoc.m_nDocSize + "#" + DocStart + ",");

					// Increment the counter
					count++;

					// This is the same advance as in the chunk loop, done in one step: marker,
					// header and body.
					DocStart += (ReadSize + recDoc.m_nDocSize + TagSize);

					beginIndex += (TagSize + ReadSize + recDoc.m_nDocSize);

					// Stop when no data is left in PartStr after this document
					if((validOffset) && (beginIndex >= len)) {    					
						// Scanning ends once the position after this document reaches or passes
						// the end of the buffer, so no empty slice is made.
						break;
					}

					len -= beginIndex;
					TmpPartStr = new byte[PartStr.length - beginIndex];
					System.arraycopy(PartStr, beginIndex, TmpPartStr, 0,
							TmpPartStr.length);
					PartStr = TmpPartStr;
					len = PartStr.length;
					beginIndex = fromIndex = 0;

				} while(validOffset);
			}

			// m_strDocString holds entries of the form index#size#offset, each followed by a
			// comma, where offset is the file position of the entry's marker. m_nNextDocStart is
			// the final DocStart. NoOfDocs is cast to short, so a count above 32767 wraps.
			DocString.m_strDocString = new String(docList);
			DocString.m_nNextDocStart = DocStart;
			NoOfDocs.value = (short) count;

			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
		} catch (Exception e) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"ISGetDocString_MT/Exception", e.getMessage(), false, null,
					e);

			message = "ISGetDocString_MT/Exception : " + e.getMessage();

			if (hRemoteSMS != null) {
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}

			// Throw exception
			throw new JPISException(JtsCode, message);
		} catch (Error er) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"ISGetDocString_MT/Error", er.getMessage(), false, null,
					er);

			message = "ISGetDocString_MT/Error : " + er.getMessage();

			if (hRemoteSMS != null) {
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}
			// Throw exception
			throw new JPISException(JtsCode, message);
		}

	}
	
	/**
	 * Renames a Volume
	 */
	protected static void ISRenameVolume_MT(
			short VolumeId,
			int VolBlockId,
			short SiteId,
			String VolBlockPath,
			String SiteAddress,
			short PortId,
			String NewVolumeName,
			CSMSRqstr handleToSMS,
			String Version) throws JPISException {

		JPDBString ImgFileName = new JPDBString();
		String message = null;

		try {

			// BuildImageFileName derives the volume block's file name from the IDs and Version. A
			// false return is raised as -6001.
			if(!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, SiteId, (short) 0, (short) 0,
					Version, ImgFileName)) {
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"ISRenameVolume_MT",
						"Conversion failed while building Image File name", false, null);
				throw new JPISException(-6001, "Conversion failed while building Image File name");
			}


			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();
			// ProcessSMSPath splits VolBlockPath into an SMS label and a directory path, and the
			// image file name is then appended to that path. A nonzero status is raised as -6001.
			int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
			if(Stat != 0) {
				CPISGeneral.ErrorLog_MT(
						3,
						-6001,
						"ISRenameVolume_MT",
						"Invalid SMS label length", false, null);
				throw new JPISException(-6001, "Invalid SMS label length");
			}

			// Version is trimmed before every comparison, so padded values match. A null Version
			// throws NullPointerException, which the outer catch rethrows as -1000.
			short VolBlockHeader;

			// Size of the volume block header depends on the version
			if(Version.trim().equals("3.0"))
				VolBlockHeader = 112;
			else if(Version.trim().equals("3.5") || Version.trim().equals("4.0"))
				VolBlockHeader = 433;				
			else
				VolBlockHeader = 0;

			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

			CSMSFileStruct SMSFile = new CSMSFileStruct();
			// The read starts at offset 0 and covers exactly VolBlockHeader bytes, so only the
			// header is read and later rewritten.
			SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value,
					196609, 0, VolBlockHeader);


			// Version "2.0" skips the whole read, modify and write sequence, so the method returns
			// without changing the file.
			if((Version.trim().equals("2.0") == false)) {
				byte[] outData = new byte[VolBlockHeader];

				// The caller's handle is used as given. This method never connects or disconnects
				// it, so the caller must have it connected and must close it afterwards.
				int SMSStat = handleToSMS.ReadFile(SMSFile, outData);

				if (SMSStat != 0) {
					CPISGeneral.ErrorLog_MT(
							1,
							SMSStat,
							"ISRenameVolume_MT/ReadFile",
							handleToSMS.m_errStr, false, null);
					throw new JPISException(SMSStat, "ISRenameVolume_MT/ReadFile : " +
							handleToSMS.m_errStr);
				}

				// Get the volume block information
				JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();

				try {
					CPISGeneral.ConvertByteArrayToVolBlockInfo(outData, VolBlkInfo,
							Version);
				} catch (IOException e) {
					CPISGeneral.ErrorLog_MT(
							3,
							-6012,
							"ISRenameVolume_MT/ConvertByteArrayToVolBlockInfo",
							"Exception occured while preparing VolBlock info " + e.getMessage(), false, null, e);
					throw new JPISException(
							-6012,
							"ISRenameVolume_MT/ConvertByteArrayToVolBlockInfo : " + 
							"Exception occured while preparing VolBlock info " + e.getMessage());

				}

				// Only the volume name is replaced. Every other header field is written back as it
				// was decoded.
				VolBlkInfo.m_strVolumeName = new String(NewVolumeName);

				// The write uses the same path, label, offset and length as the read, with mode
				// 196610 in place of 196609.
				SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value, 196610, 0, VolBlockHeader);

				byte[] inData;

				try {			
					// Convert the volume block information into a byte array
					inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo, Version);

					// The encoded header must be exactly VolBlockHeader bytes, so it matches the
					// region being overwritten. For version 3.0 that means 112 bytes, and for 3.5
					// or 4.0 it means 433.
					if (Array.getLength(inData) != VolBlockHeader) {
						CPISGeneral.ErrorLog_MT(
								3,
								-6001,
								"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray",
								"Recovery info data not build properly", false, null);
						throw new JPISException(-6001, 
								"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray : " +
								"Recovery info data not build properly");
					}
				} catch (IOException ISExcep) {
					CPISGeneral.ErrorLog_MT(
							3,
							-6012,
							"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray",
							"Exception occured while preparing Recovery info data "
							+ ISExcep.getMessage(), false, null, ISExcep);
					throw new JPISException(
							-6012, 
							"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray : " + 
							"Exception occured while preparing Recovery info data "
							+ ISExcep.getMessage());
				}

				// A nonzero status means the write failed. It is logged with the handle's m_errStr
				// and thrown.
				SMSStat = handleToSMS.WriteFile(SMSFile, inData);

				if (SMSStat != 0) {
					CPISGeneral.ErrorLog_MT(
							1,
							SMSStat,
							"ISRenameVolume_MT/WriteFile",
							handleToSMS.m_errStr, false, null);
					throw new JPISException(SMSStat, "ISRenameVolume_MT/WriteFile : " +
							handleToSMS.m_errStr);
				}   	  
			}
		} catch (Exception e) {
			// JPISExceptions from the steps above land here too and are rethrown under -1000. No
			// disconnect is made, because the handle belongs to the caller.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"ISRenameVolume_MT/Exception", e.getMessage(), false,
					null, e);

			message = "ISRenameVolume_MT/Exception : " + e.getMessage();

			// Throw exception
			throw new JPISException(JtsCode, message);
		} catch (Error er) {
			
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"ISRenameVolume_MT/Error", er.getMessage(), false, null,
					er);
			
			message = "ISRenameVolume_MT/Error : " + er.getMessage();
			
			throw new JPISException(JtsCode, message);
		}

	}
}
