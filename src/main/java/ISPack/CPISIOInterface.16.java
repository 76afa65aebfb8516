/*
 * Writes a volume block's recovery information as a new image file on a remote site's SMS. The
 * single static method builds the image file name and splits the block's default volume path into
 * an SMS label and a file path. It then turns the block info into a byte array of exactly 433
 * bytes, and only then connects, writes the file and disconnects. A write that returns status 80
 * is retried once with another open mode. Every failure reaches the caller as a JPISException
 * carrying either a fixed negative code or the SMS status.
 */
package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverVolBlock;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;
import java.io.IOException;
import java.lang.reflect.Array;

/**
 * Implementing these interfaces puts any constants they declare in scope unqualified; the method
 * below uses plain literal values.
 */
public class CPISIOInterface implements JPISErrors,
									JPISConstants,
									SMSfOpenMode
{

	///////////////////////////////////////////////////////////////////////////
	// Function   : ISCreateIntermediateVolBlock_MT
	// Purpose    : To create an intermediate vol blk on a remote site SMS by
	//				writing its recovery info into a new image file.
	// Parameters : 
	//				VolumeId			- Volume Id.
	//				RepSite				- Site id of the remote site.
	//				VolBlkToCreate		- Remote site vol block info.
	//				RemoteSiteAdd		- Server name/IP address of the remote site.
	//				PortId				- Port no to be used to connect with the remote site SMS.
	//				VolBlkId			- Volume block id to be created.
	//				Version				- Version used for the file name and the recovery info.
	//  Return Value        - None
	//
    ///////////////////////////////////////////////////////////////////////////
	public static void ISCreateIntermediateVolBlock_MT(	short VolumeId,
														short RepSite,
														JPISRecoverVolBlock VolBlkToCreate,
														String RemoteSiteAdd,
														short PortId,
														int VolBlkId,
														String Version)
		throws JPISException
	{
		// The isDebugEnabled guard keeps the concatenated message from being built when debug
		// logging is off.
		if (CImageServer.DebugLog.isDebugEnabled())
		{
			CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = " + "After entering ISCreateIntermediateVolBlock_MT:\r\n\t<VolumeId>" +
											VolumeId + "</VolumeId> <VolBlockId>" +
											VolBlkId + "</VolBlockId> <SiteId>" +
											RepSite + "</SiteId>");
		}

		int JtsCode;
		String message = null;

		// Stays null until the connection step, so the catch blocks below can test it to decide
		// whether a disconnect is needed.
		CSMSRqstr hRemoteSMS = null;						//Handle to the remote site SMS
		// JPDBString works as an out parameter: BuildImageFileName fills its value field.
		JPDBString ImgFileName = new JPDBString();
		try
		{
			// The site id goes in together with two zero shorts and the version; a false return
			// stops the call with code -6001 before any remote work is done.
			if(!CPISGeneral.BuildImageFileName(VolumeId,
												VolBlkId,
												RepSite,
												(short)0,
												(short)0,
												Version,
												ImgFileName))
			{
				JtsCode = -6001;
				CPISGeneral.ErrorLog_MT(	3,
						JtsCode,
						"ISCreateIntermediateVolBlock_MT",
						"Conversion failed while building Image File name",
						false,
						null);
				message = "ISCreateIntermediateVolBlock_MT : Conversion failed while building Image File name";
				throw new JPISException(JtsCode, message);
			}

			//
			// Break the Default vol block path into label name and path
			//
			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();
			// A zero status means the label and the file path were both filled; any other status
			// is logged as an invalid label length and thrown with -6001.
			int Stat = CPISGeneral.ProcessSMSPath(	VolBlkToCreate.m_strDefVolumePath,
													SMSLabel,
													SMSFilePath);
			if (Stat != 0)
			{
				JtsCode = -6001;
				CPISGeneral.ErrorLog_MT(	3,
						JtsCode,
						"ISCreateIntermediateVolBlock_MT",
						"Invalid SMS label length",
						false,
						null);
				message = "ISCreateIntermediateVolBlock_MT : Invalid SMS label length";
				throw new JPISException(JtsCode, message);
			}

			//
			// Add the image file name to the path string
			//
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

			//
			// Build the data buf which contains the info about the vol block
			//
			byte[] inData;
			// By this point SMSFilePath holds the full remote pathname, because the image file
			// name was appended to the directory part.
			try
			{
				inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkToCreate, Version);
				// The length must be exactly 433, the same size passed to SetAllAttributes below;
				// a 432-byte result, for example, is rejected with -6001 rather than written.
				if (Array.getLength(inData) != 433)
				{
					JtsCode = -6001;
					CPISGeneral.ErrorLog_MT(	3,
											JtsCode,
											"ISCreateIntermediateVolBlock_MT/ConvertVolBlockInfoToByteArray",
											"Recovery info data not build properly",
											false,
											null);
					message = "ISCreateIntermediateVolBlock_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly";
					throw new JPISException(JtsCode, message);
				}
			}
			catch (IOException ISExcep)
			{
				// An IOException raised while the info is serialized becomes code -6012, with the
				// cause's message appended to the text.
				JtsCode = -6012;
				CPISGeneral.ErrorLog_MT(	3,
										JtsCode,
										"ISCreateIntermediateVolBlock_MT/ConvertVolBlockInfoToByteArray",
										"Exception occured while building recovery info data " + ISExcep.getMessage(),
										false,
										null,
										ISExcep);
				message = "ISCreateIntermediateVolBlock_MT/ConvertVolBlockInfoToByteArray : Exception occured while building recovery info data " + ISExcep.getMessage();
				throw new JPISException(JtsCode, message);
			}

			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = " + "After ConvertVolBlockInfoToByteArray:\r\n\t<VolumeId>" +
												VolumeId + "</VolumeId> <VolBlockId>" +
												VolBlkId + "</VolBlockId> <SiteId>" +
												RepSite + "</SiteId>");
			}

			//
			//Dims the CSMSFileStruct object
			//
			CSMSFileStruct SMSImgFile = new CSMSFileStruct();
			// The open mode set here is the first one tried; the status-80 branch overwrites
			// m_nOpenMode on this same object before its retry.
			SMSImgFile.SetAllAttributes(	SMSFilePath.value,	// full pathname of file
										SMSLabel.value,		// SMS label
										65536,				// open mode for the file
										0,
										433					// size of the recovery info
										);

			//
			// Now connect to the proper remote site and write the volblk info
			//
			hRemoteSMS = new CSMSRqstr();
			// From here on hRemoteSMS is non-null, so a later exception also causes a disconnect
			// in the catch blocks.
			ISConnectToRemoteSMS_MT(hRemoteSMS, RemoteSiteAdd, PortId, false, null);

			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = " + "After connecting SMS and before writefile:\r\n\t<VolumeId>" +
												VolumeId + "</VolumeId> <VolBlockId>" +
												VolBlkId + "</VolBlockId> <SiteId>" +
												RepSite + "</SiteId>");
			}

			// A status of zero means the write succeeded and the switch below is skipped.
			int SMSStat = hRemoteSMS.WriteFile(SMSImgFile, inData);
			if (SMSStat != 0)
			{
				if (CImageServer.DebugLog.isDebugEnabled())
				{
					CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = " + "WriteFile failed:\r\n\t<VolumeId>" +
													VolumeId + "</VolumeId> <VolBlockId>" +
													VolBlkId + "</VolBlockId> <SiteId>" +
													RepSite + "</SiteId> <SMSStat>" +
													SMSStat+"</SMSStat>");
				}
				switch (SMSStat)
				{
					// Status 80 gets exactly one retry, on the same connection and with the same
					// data; if the retry also fails, it is handled like the default case, using
					// the retry's status.
					case 80:
						//
						// Retry the write with another open mode
						//
						SMSImgFile.m_nOpenMode = 196609;
						SMSStat = hRemoteSMS.WriteFile(SMSImgFile, inData);
						if (SMSStat != 0)
						{
							// The SMS error text is copied before disconnecting and then used for
							// both the log entry and the exception, whose code is the SMS status
							// itself.
							String mess = new String(hRemoteSMS.m_errStr);
							ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
							CPISGeneral.ErrorLog_MT(	1,
											SMSStat,
											"ISCreateIntermediateVolBlock_MT/WriteFile",
											mess,
											false,
											null);
							message = "ISCreateIntermediateVolBlock_MT/WriteFile : " + mess;
							throw new JPISException(SMSStat, message);
						}
						break;

					default:
						String mess = new String(hRemoteSMS.m_errStr);
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
						CPISGeneral.ErrorLog_MT(	1,
										SMSStat,
										"ISCreateIntermediateVolBlock_MT/WriteFile",
										mess,
										false,
										null);
						message = "ISCreateIntermediateVolBlock_MT/WriteFile : " + mess;
						throw new JPISException(SMSStat, message);
				}
			}

			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = " + "After writefile:\r\n\t<VolumeId>" +
												VolumeId + "</VolumeId> <VolBlockId>" +
												VolBlkId + "</VolBlockId> <SiteId>" +
												RepSite + "</SiteId>");
			}

			// On success the connection is closed here, so a normal return never leaves a remote
			// session open.
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);

			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = " + "Before returning from ISCreateIntermediateVolBlock_MT:\r\n\t<VolumeId>" +
												VolumeId + "</VolumeId> <VolBlockId>" +
												VolBlkId + "</VolBlockId> <SiteId>" +
												RepSite + "</SiteId>");
			}

			return;
		}
		catch (Exception e)
		{
			// Any other Exception is logged with its stack and rethrown as code -1000, after
			// disconnecting if the connection object already exists.
			JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISCreateIntermediateVolBlock_MT/Exception", e.getMessage(), false, null, e);
			message = "ISCreateIntermediateVolBlock_MT/Exception : " + e.getMessage();
			if(hRemoteSMS != null)
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			throw new JPISException(JtsCode, message);
		}
		catch (Error er)
		{
			// Errors are caught as well, so that even something like an OutOfMemoryError reaches
			// the caller as a JPISException with code -1000.
			JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISCreateIntermediateVolBlock_MT/Error", er.getMessage(), false, null, er);
			message = "ISCreateIntermediateVolBlock_MT/Error : " + er.getMessage();
			if(hRemoteSMS != null)
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			throw new JPISException(JtsCode, message);
		}
	}

}
