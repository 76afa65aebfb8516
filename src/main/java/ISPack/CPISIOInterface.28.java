/*
 * Static helpers that run one request each against a remote SMS server through a CSMSRqstr
 * requester: moving a volume-block image file, reading a site's registration record, reading a
 * volume-block file header, and listing the server's volumes. The public methods follow one
 * pattern: build names with CPISGeneral helpers, create a requester, connect, make one call,
 * disconnect, then return results through JPDB holder arguments or caller-supplied objects.
 * ISRegisterSite_MT writes a record named "Site"+ConvertTo36(site id)+".Reg", and ISRecoverSite_MT
 * reads it back under the same name. Every failure is logged through CPISGeneral.ErrorLog_MT and
 * then raised as a JPISException.
 */
package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISFileParams;
import ISPack.ISUtil.JPISRecoverSite;
import ISPack.ISUtil.JPISRecoverVolBlock;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Vector;

@SuppressWarnings({"unchecked","rawtypes"})
public class CPISIOInterface implements JPISErrors, JPISConstants, SMSfOpenMode
{
	// Moves one image file between two SMS locations on the server at SiteAddress:PortId. Both
	// ends use the same image file name, built from the volume, block, site, old volume, disk and
	// version values. Only the label and directory come from OldVolBlkPath and NewVolBlkPath. It
	// returns normally only when MoveFile reports 0. Otherwise the caller gets a JPISException
	// after the connection, if one was made, has been dropped.
	public static void ISMoveVolBlock_MT(
			short			VolumeId,	
			short			SiteId,
			int				VolBlockId,
			String			OldVolBlkPath,
			String			NewVolBlkPath,
			String			SiteAddress,
			short			PortId,
			short			VolBlockHeader,
			short			DiskId,
			short			OldVolumeId,
			String			Version
		)
		throws JPISException
	{		
		CSMSRqstr	hRemoteSMS = null;
		String		message = null;
		
		// Out holder filled by BuildImageFileName; it is appended to both the source and the
		// destination directories, so the file keeps its name across the move.
		JPDBString ImgFileName = new JPDBString();
		
		try
		{
			// BuildImageFileName signals failure by returning false rather than throwing, so the
			// check is made here before any connection is opened; nothing needs cleanup on this
			// path.
			if(!CPISGeneral.BuildImageFileName(
							VolumeId,
							VolBlockId,
							SiteId,
							OldVolumeId,
							DiskId,
							Version,
							ImgFileName
						))
			{
				CPISGeneral.ErrorLog_MT(
											3,
											-6001,				
											"ISMoveVolBlock_MT /BuildImageFileName",
											"Conversion failed while building Image File Name",
											false,
											null
										);

				message ="ISMoveVolBlock_MT /BuildImageFileName : Conversion failed while building Image File Name";
				throw new JPISException(-6001,message);
			}

			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();
			
			// ProcessSMSPath splits an SMS path into its volume label and its file path through
			// the two holders, and returns a non-zero status when the label is not valid.
			int Stat = CPISGeneral.ProcessSMSPath(OldVolBlkPath, SMSLabel, SMSFilePath);
			
			if(Stat != 0)
			{
				CPISGeneral.ErrorLog_MT(
											3,
											-6001,				
											"ISMoveVolBlock_MT /ProcessSMSPath",
											"Invalid SMS label length",
											false, 
											null
									   );

				message ="ISMoveVolBlock_MT /ProcessSMSPath : Invalid SMS label length";
				throw new JPISException(-6001, message);
			}

			// The image name is appended directly, with no separator added here, so the directory
			// part from ProcessSMSPath must already end where the file name should begin.
			SMSFilePath.value =  SMSFilePath.value.concat(ImgFileName.value);

			CSMSFileStruct		SrcFile = new CSMSFileStruct();
			SrcFile.m_sFileName = new String(SMSFilePath.value);
			SrcFile.m_sVolName = new String(SMSLabel.value);
			SrcFile.m_nOpenMode = 8;

			// Fresh holders are used for the destination so that nothing from the source label or
			// path carries over into the second ProcessSMSPath call.
			SMSLabel = new JPDBString();
			SMSFilePath = new JPDBString();

			Stat = CPISGeneral.ProcessSMSPath(NewVolBlkPath, SMSLabel, SMSFilePath);

			if(Stat != 0)
			{
				CPISGeneral.ErrorLog_MT(
											3,
											-6001,				
											"ISMoveVolBlock_MT/ProcessSMSPath",
											"Invalid SMS label length",
											false,
											null
									   );

				message ="ISMoveVolBlock_MT/ProcessSMSPath : Invalid SMS label length";
				throw new JPISException(-6001, message);
			}

			SMSFilePath.value =  SMSFilePath.value.concat(ImgFileName.value);

			CSMSFileStruct		DestFile = new CSMSFileStruct();
			DestFile.m_sFileName = new String(SMSFilePath.value);
			DestFile.m_sVolName = new String(SMSLabel.value);

			hRemoteSMS = new CSMSRqstr() ;

			// connect to the SMS
			ISConnectToRemoteSMS(hRemoteSMS, SiteAddress, PortId);

			// MoveFile returns 0 on success; any other value is passed on to the caller as the
			// exception code, and the requester's m_errStr becomes the message text.
			int SMSStat = hRemoteSMS.MoveFile(SrcFile, DestFile);

			if(SMSStat != 0)
			{
				CPISGeneral.ErrorLog_MT(
											1,
											SMSStat,				
											"ISMoveVolBlock_MT/MoveFile",
											hRemoteSMS.m_errStr,
											false,
											null
									   );

				message ="ISMoveVolBlock_MT/MoveFile: " + hRemoteSMS.m_errStr;
				
				// disconnect to the SMS
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				
				throw new JPISException(SMSStat, message);
			}

			// disconnect to the SMS
			ISDisconnectFromRemoteSMS(hRemoteSMS);

			return;
		}
		catch(Exception e)
		{
			// Catches everything thrown in the try block, including the JPISExceptions raised
			// above. Each is logged and rethrown with code -1000 and a message prefixed with this
			// method's name. The connection is dropped first whenever a requester was created.
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT(
										-1000,
										JtsCode,				
										"ISMoveVolBlock_MT/Exception",
										e.getMessage(),
										false, 
										null,
										e
								   );

			message ="ISMoveVolBlock_MT/Exception : " + e.getMessage();

			if(hRemoteSMS != null)
			{
				// disconnect to the SMS
				ISDisconnectFromRemoteSMS(hRemoteSMS);
			}

			throw new JPISException(JtsCode,message);
		}
		catch(Error er)
		{
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT(
										-1000,
										JtsCode,				
										"ISMoveVolBlock_MT/Error",
										er.getMessage(),
										false, 
										null,
										er
								   );

			message ="ISMoveVolBlock_MT/Error : " + er.getMessage();

			if(hRemoteSMS != null)
			{
				// disconnect to the SMS
				ISDisconnectFromRemoteSMS(hRemoteSMS);
			}

			throw new JPISException(JtsCode,message);
		}
	}

	// Writes a site's recovery record to the server through a requester the caller has already
	// connected; this method never connects or disconnects HandleToSMS. The record is the "4.0"
	// byte form of SiteInfo and is stored under the name "Site<base-36 site id>.Reg", which
	// ISRecoverSite_MT later reads back.
	protected static void ISRegisterSite_MT(JPISRecoverSite	SiteInfo,
			CSMSRqstr	HandleToSMS)
	throws JPISException
	{
		byte[]		inData = null;
		String		message = null;

		try
		{
			try
			{
				inData = CPISGeneral.ConvertSiteInfoToByteArray(SiteInfo, "4.0");
				// The converted record must be exactly 194 bytes long; any other length is
				// rejected with -6001 before anything is sent to the server.
				if(Array.getLength( inData ) != 194)
				{
					message ="ISRegisterSite_MT"+
					"/ConvertSiteInfoToByteArray: Recovery info data not build properly";

					CPISGeneral.ErrorLog_MT(
												3,                                                
												-6001,                         
												"ISRegisterSite_MT/ConvertSiteInfoToByteArray",     
												message,                                                                                
												false,   
												null
										   );

					throw new JPISException(-6001, message);

				}
				if(Array.getLength( inData ) != 89)
				{

				}
			}
			catch (IOException ISExcep)
			{
				message ="ISRegisterSite_MT"+
				"/ConvertSiteInfoToByteArray: Exception occured while building recovery info "+
				ISExcep.getMessage();

				CPISGeneral.ErrorLog_MT(
											3,
											-6012,                         
											"ISRegisterSite_MT/ConvertSiteInfoToByteArray",     
											message,                                                                                
											false,   
											null,
											ISExcep
									   );

				throw new JPISException(-6012, message);
			}

			JPDBString SiteString = new JPDBString();

			// prepare Site and convert to base 36 string 
			try
			{
				// The site id is turned into its base-36 text for the record name; an index
				// failure during the conversion is reported as -6012 with a message that mentions
				// the Image File.
				CPISGeneral.ConvertTo36(
											SiteInfo.m_sSiteId,
											SiteString
				);
			}
			catch(ArrayIndexOutOfBoundsException e)
			{
				message ="ISRegisterSite_MT"+
				"/ConvertTo36: "+
				"Index out of range during parameter conversion for Image File";

				CPISGeneral.ErrorLog_MT(
											3,                                                
											-6012,                         
											"ISRegisterSite_MT/ConvertTo36",   
											message,                                                                                
											false, 
											null,
											e
								   );
				throw new JPISException(-6012, message);
			}

			// For example, a site id whose base-36 form is "01F" gives the record name
			// "Site01F.Reg".
			String	RecFileName =  new String("Site"+SiteString.value+".Reg");

			// SetSiterecoveryInfo returns 0 on success; any other status becomes the exception
			// code, with m_errStr as the message detail.
			int SMSStat = HandleToSMS.SetSiterecoveryInfo(RecFileName, inData);

			if(SMSStat != 0)
			{
				message ="ISRegisterSite_MT" +
				"/SetSiterecoveryInfo: "+
				HandleToSMS.m_errStr;

				CPISGeneral.ErrorLog_MT(
											1,                                                
											SMSStat,                         
											"ISRegisterSite_MT/SetSiterecoveryInfo",   
											message,                                                                                
											false, 
											null
									   );
				throw new JPISException(SMSStat, message);
			}
			return;
		}
		catch(Exception e)
		{
			// Like the other methods, every exception raised above, including the coded
			// JPISExceptions, is logged again and rethrown with code -1000. No disconnect happens
			// here because the caller owns the connection.
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT(
										-1000,
										JtsCode,				
										"ISRegisterSite_MT/Exception",
										e.getMessage(),
										false,
										null,
										e
								   );

			message ="ISRegisterSite_MT/Exception : " + e.getMessage();

			throw new JPISException(JtsCode,message);
		}

		catch(Error er)
		{
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT(
										-1000,
										JtsCode,				
										"ISRegisterSite_MT/Error",
										er.getMessage(),
										false, 
										null,
										er
								   );

			message ="ISRegisterSite_MT/Error : " + er.getMessage();

			throw new JPISException(JtsCode,message);
		}

	}

	// Reads the record written by ISRegisterSite_MT for SiteId from the server and fills the
	// caller's SiteInfo from it. The connection is opened and closed inside this call. Any failure
	// leaves SiteInfo unfilled or partly filled, and ends in a JPISException.
	public static void ISRecoverSite_MT
	(short				SiteId,					//	Site Id.	
			String				SiteAddress,			//	Address of SMS Server     
			short				PortId,					//	SMS portId 	
			JPISRecoverSite		SiteInfo				//	object of JPISRecoverSite					
	)
	throws JPISException
	{
		CSMSRqstr hRemoteSMS = null;
		String		message = null;

		JPDBString FileName = new JPDBString();
		try
		{
			try
			{
				// The base-36 form of SiteId is written into FileName, which is then used to
				// rebuild the same "Site<id>.Reg" name that registration used.
				CPISGeneral.ConvertTo36(
											SiteId,
											FileName
										);
			}
			catch(ArrayIndexOutOfBoundsException e)
			{
				message ="ISRecoverSite_MT"+
				"/ConvertTo36: "+
				"Index out of range during parameter conversion for Image File";

				CPISGeneral.ErrorLog_MT(
											3,                                                
											-6001,                         
											"ISRecoverSite_MT/ConvertTo36",   
											message,                                                                                
											false, 
											null,
											e
									   );

				throw new JPISException(-6001, message);
			}

			String	recFileName =  "Site"+FileName.value+".Reg";

			hRemoteSMS = new CSMSRqstr() ;

			// connect to the SMS
			ISConnectToRemoteSMS_MT(hRemoteSMS, SiteAddress, PortId, false, null);
			JPDBInteger RetVal = new JPDBInteger();

			// The status comes back through RetVal instead of a return code; outData is used only
			// when RetVal is 0.
			byte[] outData = hRemoteSMS.GetSiterecoveryInfo(recFileName, RetVal);

			if(RetVal.value != 0)
			{
				message = hRemoteSMS.m_errStr;
				// A status of 2 replaces the server's text with a message saying the site is not
				// registered on the server; every other status keeps m_errStr.
				if(RetVal.value == 2 )
					message = new String("Unable to locate the specified Site on SMS Server.");
				

				CPISGeneral.ErrorLog_MT(
											1,
											RetVal.value,				
											"ISRecoverSite_MT/GetSiterecoveryInfo",
											message,
											false,
											null
									   );
				// disconnect to the SMS
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				throw new JPISException(RetVal.value, message);
			}

			try
			{
				// This is the reverse of the byte conversion used at registration; an IOException
				// while decoding is reported as -6012 after disconnecting.
				CPISGeneral.ConvertByteArrayToSiteInfo(outData , SiteInfo);
			}
			catch(IOException e)
			{
				message = "Exception occured in preparing Site info "+e.getMessage();
				CPISGeneral.ErrorLog_MT(
											3,
											-6012,
											"ISRecoverSite_MT/ConvertByteArrayToSiteInfo",
											message,
											false, 
											null,
											e
									   );

				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				throw new JPISException(-6012, message);
			}

			// disconnect to the SMS
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);

			return;
		}
		catch(Exception e)
		{
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT(
										-1000,
										JtsCode,				
										"ISRecoverSite_MT/Exception",
										e.getMessage(),
										false, 
										null,
										e
								   );

			message ="ISRecoverSite_MT/Exception : " + e.getMessage();

			if(hRemoteSMS != null)
			{
				// disconnect to the SMS
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}

			throw new JPISException(JtsCode,message);
		}
		catch(Error er)
		{
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT(
										-1000,
										JtsCode,				
										"ISRecoverSite_MT/Error",
										er.getMessage(), 
										false, 
										null,
										er
								   );

			message ="ISRecoverSite_MT/Error : " + er.getMessage();

			if(hRemoteSMS != null)
			{
				// disconnect to the SMS
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}

			throw new JPISException(JtsCode,message);
		}
	}

	// Reads the header of a volume-block file given as "SMS:<LABEL>\PN00V0VB.SSS" and works out
	// its format version from the header. It fills VolBlkInfo from the header bytes, and fills
	// Param with the volume, block and site ids parsed from the file name, the file size and the
	// document start offset. Label and Path receive the SMS label and directory. Every exit path
	// disconnects the requester when one was created.
	public static void ISRecoverVolBlock_MT(
			String					VolBlkFileName,  /* Windows style volume Block file name*/
			String					SiteAddress,
			short					PortId,
			JPISRecoverVolBlock		VolBlkInfo,
			JPISFileParams			Param,
			JPDBString				Label,
			JPDBString				Path)
	throws JPISException
	{
		// Set to "3.0" or "3.5" by the header checks below, and passed to
		// ConvertByteArrayToVolBlockInfo to select how the bytes are decoded.
		String Version 	= "";

		// get the label and file path in the SMS
		JPDBString SMSLabel = new JPDBString();
		JPDBString SMSFilePath = new JPDBString();
		String message = null;
		
		CSMSRqstr hSMS = null;

		try
		{
			int Stat = CPISGeneral.ProcessSMSPath(VolBlkFileName, SMSLabel, SMSFilePath);

			if(Stat != 0)
			{
				message ="ISRecoverVolBlock_MT"+
				"/ProcessSMSPath: "+
				"Invalid SMS label length";

				CPISGeneral.ErrorLog_MT(
											3,
											-6001, 
											"ISRecoverVolBlock_MT/ProcessSMSPath", 
											message, 
											false,
											null
									   );

				// Invalid SMS label length
				throw new JPISException(-6001, message);
			}

			// A path with no label part passes ProcessSMSPath but cannot address a server volume,
			// so it is rejected here with the expected path format in the message.
			if(SMSLabel.value.length() <= 0)
			{
				message ="ISRecoverVolBlock_MT"+
				"/ProcessSMSPath: "+
				"Invalid Volume Block File Path. \r\n"+
				"FilePath Format is \"SMS:<LABEL>\\PN00V0VB.SSS\" \r\n"+
				"Where, \r\n"+
				"\t00V -> Volume \r\n"+
				"\t0VB -> VolumeBlock \r\n"+
				"\tSSS -> Site";

				CPISGeneral.ErrorLog_MT(
											3,
											-6001, 
											"ISRecoverVolBlock_MT/ProcessSMSPath", 
											message, 
											false,
											null
									   );

				// Empty SMS label
				throw new JPISException(-6001, message);
			}

			JPDBString SMSPath = new JPDBString();
			
			// An empty file path makes the index length()-1 equal to -1, and the resulting
			// StringIndexOutOfBoundsException is reported as an invalid path with code -6001.
			try
			{
				// strip the trailing backslash from the SMS file path
				if((SMSFilePath.value.charAt(SMSFilePath.value.length()-1)) == '\\')
				{
					char[] chArr = SMSFilePath.value.toCharArray();
					// Keeps every character except the final backslash; for example "\DIR\"
					// becomes "\DIR".
					SMSPath.value = new String(chArr, 0, SMSFilePath.value.length()-1);
				}
			}catch (StringIndexOutOfBoundsException e) 
			{
				e.printStackTrace();
				message ="ISRecoverVolBlock_MT"+
						": "+
						"Invalid Volume Block File Path. \r\n"+
						"FilePath Format is \"SMS:<LABEL>\\PN00V0VB.SSS\" \r\n"+
						"Where, \r\n"+
						"\t00V -> Volume \r\n"+
						"\t0VB -> VolumeBlock \r\n"+
						"\tSSS -> Site";
				
				CPISGeneral.ErrorLog_MT(
						3,
						-6001, 
						"ISRecoverVolBlock_MT", 
						message, 
						false,
						null,
						e
				);

				throw new JPISException(-6001, message);
			}

			// The file is described to the server by its path, its label and fixed mode values;
			// the last argument, 438, equals the size of the read buffer allocated below.
			CSMSFileStruct		SMSFile = new CSMSFileStruct(); //construct an object of CSMSFileStruct class
			SMSFile.SetAllAttributes(SMSPath.value, 				//File Path
					SMSLabel.value, 										//Volume Label
					196609,													//mode
					0,
					438);

			JPDBInteger lFileSize = new JPDBInteger();

			// Only the first 438 bytes are read, which is enough to cover the 433-byte header plus
			// the 5-byte marker checked below.
			byte[] tempOutData = new byte[438];
			
			hSMS = new CSMSRqstr();

			ISConnectToRemoteSMS_MT(hSMS, SiteAddress, PortId, false, null);
			
			// The file size is fetched first because the version decision below depends on it as
			// well as on the header bytes.
			int SMSStat = hSMS.GetFileSize(SMSFile, lFileSize);

			if(SMSStat != 0)
			{
				message ="ISRecoverVolBlock_MT"+
				"/GetFileSize: "+
				hSMS.m_errStr;

				CPISGeneral.ErrorLog_MT(
											1,
											SMSStat,
											"ISRecoverVolBlock_MT/GetFileSize", 
											message, 
											false,
											null
									   );

				ISDisconnectFromRemoteSMS_MT(hSMS, false, null);

				throw new JPISException(SMSStat, message);
			}

			SMSStat = hSMS.ReadFile(SMSFile, tempOutData);

			if(SMSStat != 0)
			{
				message ="ISRecoverVolBlock_MT"+
				"/ReadFile: "+
				hSMS.m_errStr;

				CPISGeneral.ErrorLog_MT(
											1,
											SMSStat,
											"ISRecoverVolBlock_MT/ReadFile", 
											message, 
											false,
											null
									   );

				ISDisconnectFromRemoteSMS_MT(hSMS,false, null);

				throw new JPISException(SMSStat, message);
			}

			// A file that starts with "OM" in any letter case is of an older layout that this
			// method does not decode; it is refused with code 3 after disconnecting.
			String temp = new String(tempOutData,0,2);
			if(temp.equalsIgnoreCase("OM"))
			{

				message ="ISRecoverVolBlock_MT"+
				": Omnidocs Version 2.0 found on the server";

				CPISGeneral.ErrorLog_MT(
											3,
											SMSStat, 
											"ISRecoverVolBlock_MT", 
											message, 
											false,
											null
									   );

				ISDisconnectFromRemoteSMS_MT(hSMS,false, null);

				// Omnidocs Version 2.0 found on the server
				throw new JPISException(3, message);
			}
			else	if(lFileSize.value < 433)
			{
				// Files shorter than 433 bytes cannot hold the longer header, so they are treated
				// as "3.0".
				Version =  "3.0";
			}
			else	if(lFileSize.value == 433)
			{
				// A file of exactly 433 bytes is treated as "3.5" without checking the marker,
				// since the marker would lie past the end of the file.
				Version =  "3.5";
			}
			else
			{
				// For larger files, bytes 433 to 437 decide the version: "ISDOC" in any case means
				// "3.5", and anything else means "3.0".
				String str = new String(tempOutData,0,438);
				if(str.substring(433, 438).equalsIgnoreCase("ISDOC"))
					Version =  "3.5";
				else
					Version =  "3.0";
					
			}

			if(!Version.trim().equals("2.0"))
			{
				// Convert byte array to volume block info
				try
				{
					CPISGeneral.ConvertByteArrayToVolBlockInfo(tempOutData,	VolBlkInfo,	Version);
				}
				catch(IOException e)
				{
					message ="ISRecoverVolBlock_MT"+
					"/ConvertByteArrayToVolBlockInfo: Exception occured while preparing VolBlock info "+
					e.getMessage();

					CPISGeneral.ErrorLog_MT(
												3,
												-6012,                         
												"ISRecoverVolBlock_MT/ConvertByteArrayToVolBlockInfo",     
												message,                                                                                
												false,  
												null,
												e
										   );

					// disconnect to the SMS
					ISDisconnectFromRemoteSMS_MT(hSMS, false, null);

					throw new JPISException(-6012, message);
				}

				// Set the Volume, Site and VolBlock Ids
				char[] volId = new char[3];
				char[] blkId = new char[3];
				char[] siteId = new char[3];
				try
				{

					// The ids come from the last 12 characters of the file name. For example
					// "SMS:VOL1\PN0010A2.01F" yields "PN0010A2.01F", which gives volume "001" from
					// characters 2-4, block "0A2" from 5-7 and site "01F" from 9-11. Character 8
					// is the dot and is skipped.
					int len = VolBlkFileName.length()-12;
					String ImgFile = VolBlkFileName.substring(len);
					volId[0] = ImgFile.charAt(2);
					volId[1] = ImgFile.charAt(3);
					volId[2] = ImgFile.charAt(4);
					blkId[0] = ImgFile.charAt(5);
					blkId[1] = ImgFile.charAt(6);
					blkId[2] = ImgFile.charAt(7);
					siteId[0] = ImgFile.charAt(9);
					siteId[1] = ImgFile.charAt(10);
					siteId[2] = ImgFile.charAt(11);

				}
				catch(StringIndexOutOfBoundsException e)
				{
					// A name shorter than 12 characters makes substring or charAt throw, and the
					// exception's own text becomes the -6001 message.
					message = e.getMessage();

					CPISGeneral.ErrorLog_MT(
												3,
												-6001,                         
												"ISRecoverVolBlock_MT",     
												message,                                                                                
												false,
												null,
												e
										   );

					ISDisconnectFromRemoteSMS_MT(hSMS,false, null);

					throw new JPISException(-6001, message);
				}

				// convert base 36 strings to base 10 integer values
				JPDBShort lVolumeId = new JPDBShort();
				JPDBInteger lVolBlockId = new JPDBInteger();
				JPDBShort lSiteId = new JPDBShort();
				try
				{
					// Each three-character id is converted separately; an index failure in any of
					// them ends the whole recovery with -6001.
					CPISGeneral.ConvertTo10(new String(volId), lVolumeId);
					CPISGeneral.ConvertTo10(new String(blkId), lVolBlockId);
					CPISGeneral.ConvertTo10(new String(siteId), lSiteId);
				}
				catch(ArrayIndexOutOfBoundsException e)
				{
					message ="Conversion failed while getting index from Image File";

					CPISGeneral.ErrorLog_MT(
												3,
												-6001,                         
												"ISRecoverVolBlock_MT/ConvertTo10",     
												message,                                                                                
												false,
												null,
												e
										   );
					ISDisconnectFromRemoteSMS_MT(hSMS,false, null);

					// Conversion failed while getting index from Image File
					throw new JPISException(-6001, message);
				}

				Param.m_sVolumeId = lVolumeId.value;
				Param.m_sVolBlockId = lVolBlockId.value;
				Param.m_sSiteId = lSiteId.value;
				Param.m_nFileSize = lFileSize.value;
				// The document start offset follows the version: 112 for "3.0" and 433 for "3.5",
				// which is the header length used in the size checks above.
				if(Version.equals("3.0"))
				{
					Param.m_nDocStart = 112;
				}
				else
				{
					Param.m_nDocStart = 433;
				}
				// Label and Path are set only after every conversion has succeeded, so a failed
				// call leaves the caller's holders unchanged.
				Label.value = new String(SMSLabel.value);
				Path.value = new String(SMSPath.value);
			}	

			// disconnect to the SMS
			ISDisconnectFromRemoteSMS_MT(hSMS, false, null);

			return;
		}
		catch(Exception e)
		{
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT(
										-1000,
										JtsCode,				
										"ISRecoverVolBlock_MT/Exception",
										e.getMessage(),
										false, 
										null,
										e
									);

			message ="ISRecoverVolBlock_MT/Exception : " + e.getMessage();

			if(hSMS != null)
			{
				// disconnect to the SMS
				ISDisconnectFromRemoteSMS_MT(hSMS, false, null);
			}

			throw new JPISException(JtsCode,message);
		}
		catch(Error er)
		{
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT(
										-1000,
										JtsCode,				
										"ISRecoverVolBlock_MT/Error",
										er.getMessage(),
										false,
										null,
										er
									);

			message ="ISRecoverVolBlock_MT/Error : " + er.getMessage();

			if(hSMS != null)
			{
				// disconnect to the SMS
				ISDisconnectFromRemoteSMS_MT(hSMS, false, null);
			}

			throw new JPISException(JtsCode,message);
		}
	}	

	// The requester is created before the try, so the null checks in the handlers always find one
	// to disconnect.
	public static void ISGetSMSLabels_MT(
			short			SiteId,
			String			SiteAddress,
			short			PortId, 
			JPDBShort		NoOfVol, 
			Vector			VolList)
	throws JPISException
	//====================================================================================================
	//
	//RESPONSIBILITIES:
	//	
	//  Gets the list of volumes on the remote SMS
	// 
	//RETURNS:
	//  nothing
	//
	//====================================================================================================
	{
		CSMSRqstr hRemoteSMS = new CSMSRqstr() ;
		String message = null;

		try
		{
			// connect to the SMS
			ISConnectToRemoteSMS_MT(hRemoteSMS, SiteAddress, PortId, false, null);

			// GetVolumeList fills NoOfVol and VolList directly; on a non-zero status the caller
			// may find them partly filled.
			int SMSStat = hRemoteSMS.GetVolumeList(NoOfVol, VolList);
			if(SMSStat != 0)
			{
				// The error text is copied before the disconnect, and logging happens after the
				// connection has been released.
				String mess = hRemoteSMS.m_errStr;

				// disconnect to the SMS
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);

				CPISGeneral.ErrorLog_MT(
											1,
											SMSStat,				
											"ISGetSMSLabels_MT/GetVolumeList",
											mess,
											false, 
											null
										);
				throw new JPISException(SMSStat, mess);
			}

			// disconnect to the SMS
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);

			return;
		}
		catch(Exception e)
		{
			// As in the other methods, even the coded JPISException raised for a GetVolumeList
			// failure reaches this handler and leaves it with code -1000.
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT(
										-1000,
										JtsCode,				
										"ISGetSMSLabels_MT/Exception",
										e.getMessage(),
										false, 
										null,
										e
										);

			message ="ISGetSMSLabels_MT/Exception : " + e.getMessage();

			if(hRemoteSMS != null)
			{
				// disconnect to the SMS
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}

			throw new JPISException(JtsCode,message);

		}
		catch(Error er)
		{
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT(
										-1000,
										JtsCode,				
										"ISGetSMSLabels_MT/Error",
										er.getMessage(),
										false,
										null,
										er
										);

			message ="ISGetSMSLabels_MT/Error : " + er.getMessage();

			if(hRemoteSMS != null)
			{
				// disconnect to the SMS
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}

			throw new JPISException(JtsCode,message);
		}
	}		
}
