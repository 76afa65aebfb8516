/*
 * Copies one local document file into a block file on a remote SMS volume, with a fixed-size
 * recovery header placed in front of it. ISAddDoc_MT builds the target path from the volume
 * identifiers and the block path, and serializes the recovery info. It then connects to the remote
 * SMS and streams the file in 634880-byte chunks plus one shorter remainder, writing the header
 * last at DocOffset. Each chunk write is retried on a fresh connection, and every failure is
 * logged through CPISGeneral.ErrorLog_MT and raised as a JPISException carrying an error code.
 */
package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverDoc;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Array;

/**
 * Implements the constant interfaces so their names can be used unqualified, and holds the retry
 * limit shared by every call of the static routines.
 */
public class CPISIOInterface implements JPISErrors, JPISConstants, SMSfOpenMode
{
	/**
	 * Total WriteFile attempts per chunk, not extra retries: with 5, a chunk is tried at most five
	 * times, with four reconnects between failures; static, so all concurrent callers share it.
	 */
	private static int NO_OF_RETRYS=5;
/**
 * Steps must run in this order: build the name, split the path, convert recovery info, connect,
 * open and size-check the file, write the data chunks, then write the header. Errors before the
 * connect need no cleanup; later ones disconnect first.
 */
public static void  ISAddDoc_MT( short VolumeId,
				 short HomeSite,
				 int VolBlockId,
				 String VolBlockPath,
				 JPISRecoverDoc DocInfo,  JPDBRecoverDocData DocDBInfo,
				 String FileName,	int DocOffset,
				 String HomeAdd,	short HomePort,
				 String Version) throws JPISException
{
  // time for measuring efficiency		
  long time1=0,time2=0,time3=0,time4=0,time5=0,time6=0,time7=0,time8=0,endtime=0;
  
		time1 = System.currentTimeMillis();
		if(CImageServer.DebugLog.isDebugEnabled())
		CImageServer.DebugLog.debug("ISAddDoc_MT = After entering ISAddDoc_MT:\r\n\t"+"<VolumeId>" +VolumeId +"</VolumeId> <VolBlockId>" + VolBlockId +
						"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+ "</FileName>");

	
  // buffer for one transfer chunk
  byte[]		inData; 
  // Reused for every full chunk so each readDataFromFile call must return exactly its length; the
  // remainder step swaps it for an exact-size array.
  inData = new byte[634880];
  CSMSRqstr	hRemoteSMS = null;
  String message = null;
  JPDBString 	ImgFileName = new JPDBString();
  JPDBString SMSLabel;
  JPDBString SMSFilePath;
	
  int Stat,SMSStat,count;

  int lWriteOffset;
	int lDocSize;
	int lRecoverSize;
  int lStat,lExpandSize;
	int lReadSize;
  byte[] recData;
  try {  
	  // BuildImageFileName 
	  if(!CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,HomeSite,(short)0,(short)0,Version,ImgFileName))
	  {
			// BuildImageFileName reports failure by returning false and leaves the name in
			// ImgFileName; the failure becomes error -6001 before any connection exists.
			CPISGeneral.ErrorLog_MT(3,-6001,"ISAddDoc_MT/BuildImageFileName",
				"Conversion failed while building Image File Name",
				false,null);
      message = "ISAddDoc_MT/BuildImageFileName : Conversion failed while building Image File Name ";
      throw new JPISException(-6001,message);
    }
	  SMSLabel = new JPDBString();
	  SMSFilePath = new JPDBString();

	  // Splits VolBlockPath into the volume label and directory part; any non-zero status is
	  // treated as a bad label and raised as -6001.
	  Stat = CPISGeneral.ProcessSMSPath(VolBlockPath,SMSLabel,SMSFilePath);
	  
	time2 = System.currentTimeMillis();
		if(CImageServer.DebugLog.isDebugEnabled())
		CImageServer.DebugLog.debug("ISAddDoc_MT = After ProcessSMSPath:\r\n\t"+"<VolumeId>" +VolumeId +"</VolumeId> <VolBlockId>" + VolBlockId +
						"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+ "</FileName>");

	  
	  if (Stat != 0)
	  { 
			CPISGeneral.ErrorLog_MT(3,-6001,"ISAddDoc_MT/ProcessSMSPath",
				"Invalid SMS label length",false,null);
          message = "ISAddDoc_MT/ProcessSMSPath : Invalid SMS label length";
          throw new JPISException(-6001,message);
	  }
	  // The image file name is appended directly to the directory part, so the full remote path is
	  // that directory text followed by the built name.
	  SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
				
	  lWriteOffset = DocOffset;
	  lDocSize	   = DocInfo.m_nDocSize;
	  // size of the serialized recovery info
	  lRecoverSize = 965;
	  // Layout in the block file: header at DocOffset, document right after it. Example: DocOffset
	  // 0, size 1300000 gives an end offset of 1300965, the value of lExpandSize.
	  lReadSize    = lDocSize + lRecoverSize;
	  lExpandSize  = 	lWriteOffset + lDocSize + lRecoverSize;
				
	   
	  /* Convert recovery info data  */
	  try
	  {
		  recData = CPISGeneral.ConvertRecoveryInfoToByteArray(DocInfo,DocDBInfo); 
	    
		  // The header slot is fixed at lRecoverSize bytes, so a serialization of any other length
		  // would overlap the document or leave a gap; it is rejected as -6001.
		  if (Array.getLength(recData) != lRecoverSize)
	    {
				CPISGeneral.ErrorLog_MT( 3, -6001, 
					"ISAddDoc_MT/ConvertRecoveryInfoToByteArray",
					"Recovery info data not build properly",false,null);
        message = "ISAddDoc_MT/ConvertRecoveryInfoToByteArray : Recovery info data not build properly";
        throw new JPISException(-6001,message);
	    }
	  }
    catch(IOException ISExcep)
    {
			// An IOException while serializing is raised as -6012 with the cause message; no
			// connection is open yet.
			CPISGeneral.ErrorLog_MT( 3, -6012, 
				"ISAddDoc_MT/ConvertRecoveryInfoToByteArray",
				"Exception occured while building recovery info " + ISExcep.getMessage() ,
				false,null,ISExcep);
      message = "ISAddDoc_MT/ConvertRecoveryInfoToByteArray : Exception occured while building recovery info " + ISExcep.getMessage() ;
      throw new JPISException(-6012,message);
    }
    catch (NullPointerException e) 
    { 
		  // Null fields in DocInfo or DocDBInfo surface here as a NullPointerException and are
		  // mapped to -6020.
		  CPISGeneral.ErrorLog_MT( 3, -6020, 
			  "ISAddDoc_MT/ConvertRecoveryInfoToByteArray",
			  "Null values while parsing recovery info",false,null,e);
      message = "ISAddDoc_MT/ConvertRecoveryInfoToByteArray : Null values while parsing recovery info" ;
      throw new JPISException(-6020,message);
    } 
	  /* Connect to SMS volume */ 
	time3 = System.currentTimeMillis();
		if(CImageServer.DebugLog.isDebugEnabled())
		CImageServer.DebugLog.debug("ISAddDoc_MT = After ConvertRecoveryInfoToByteArray:\r\n\t"+"<VolumeId>" +VolumeId+"</VolumeId> <VolBlockId>" + VolBlockId +
						"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+ "</FileName>");
	hRemoteSMS = new CSMSRqstr();
	// From here on the connection is open, so each error path below disconnects before throwing.
	ISConnectToRemoteSMS_MT(hRemoteSMS, HomeAdd, HomePort,false,null); 
	time4 = System.currentTimeMillis();
		if(CImageServer.DebugLog.isDebugEnabled())
		CImageServer.DebugLog.debug("ISAddDoc_MT = After ISConnectToRemoteSMS_MT:\r\n\t"+"<VolumeId>" +VolumeId+"</VolumeId> <VolBlockId>" + VolBlockId +
						"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+ "</FileName>");
	 
	/* Open image which is to be inserted                             */
	FileInputStream freadStream;
	File hFile = new File(FileName);
	try
	{
		freadStream=new FileInputStream(hFile);
	}
	catch(FileNotFoundException ISExcep)
	{
		// The connection was opened before the file, so it has to be dropped here before the -7000
		// error is raised.
		ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
		CPISGeneral.ErrorLog_MT(4,-7000,"ISAddDoc_MT",
			"File not found" + FileName + " " + ISExcep.getMessage(),false,null,ISExcep);
		message = "ISAddDoc_MT : File "+ FileName +" not found";
		throw new JPISException(-7000,message);
	}


	// The byte count recorded in DocInfo must match the file on disk; otherwise the chunk
	// arithmetic below would read past the end or leave bytes behind, so a mismatch aborts with
	// -7000.
	if (lDocSize != hFile.length())
	{
		CPISGeneral.ErrorLog_MT(4,-7000,"ISAddDoc_MT","Size of File to be added has been changed during operation"+FileName,false,null);
		try
		{
			if(freadStream != null)
				freadStream.close();
		}
		catch(IOException ISExcep) { }

		ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
		message = "ISAddDoc_MT : Size of File to be added has been changed during operation "+FileName;
		throw new JPISException(-7000,message);
	}
  
	// One file descriptor serves every write; only m_nOffset and m_nSize change between the data
	// chunks and the final header write.
	CSMSFileStruct SMSFile = new CSMSFileStruct();
	// open mode flags
	SMSFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value,196610 );

	// Data starts after the header slot; the header itself is written only after all data
	// succeeds.
	lWriteOffset	+= lRecoverSize;      // Leave space for Recovery info
	
	time5 = System.currentTimeMillis();
		if(CImageServer.DebugLog.isDebugEnabled())
		CImageServer.DebugLog.debug("ISAddDoc_MT = After setting SMSFileAttributes:\r\n\t"+"<VolumeId>" +VolumeId +"</VolumeId> <VolBlockId>" + VolBlockId +
						"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+ "</FileName>");
	
	// Worked example with DocOffset 0 and size 1300000: chunks go to offsets 965 and 635845. The
	// loop then leaves 30240 bytes, which the remainder step writes at 1270725.
	while ( lDocSize >= 634880 )
	{	
		try
		{
			/* Read data */
			lStat=readDataFromFile(freadStream,inData);
			// A short read means the file ended early or could not be read; the chunk is not sent
			// and the call fails with -7000.
			if ( lStat != 634880 )
			{
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
				CPISGeneral.ErrorLog_MT(4,-7000,"ISAddDoc_MT","Unable to read data from the File"+FileName,false,null);
				freadStream.close();
				message = "ISAddDoc_MT : Unable to read data from the File" + FileName;
				throw new JPISException(-7000,message); 
			}
			/* Write Data */
			SMSFile.m_nOffset = lWriteOffset;
			// Each full chunk always sends the whole 634880-byte buffer.
			SMSFile.m_nSize   = 634880;
			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("ISAddDoc_MT = Before WriteFile:\r\n\t"+"<VolumeId>" +VolumeId +"</VolumeId> <VolBlockId>" + VolBlockId +
								"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+ "</FileName>");
			
			count=0;
			// The loop ends only by a successful write or by the throw on the last attempt; count
			// never reaches NO_OF_RETRYS without one of them.
			while( count<NO_OF_RETRYS )
			{
				SMSStat = hRemoteSMS.WriteFile(SMSFile,inData);
				if(SMSStat==0)
					break;
				else if(count < (NO_OF_RETRYS-1) )
				{
					// A failed write is followed by a full reconnect with a new requester object,
					// and the same chunk is resent at the same offset.
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
					// Reassigning hRemoteSMS matters: all later writes, the header write and the
					// outer handlers use the newest connection.
					hRemoteSMS = new CSMSRqstr();
					ISConnectToRemoteSMS_MT(hRemoteSMS, HomeAdd, HomePort,false,null);
					if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("ISAddDoc_MT = WriteFile failed, re-trying:\r\n\t"+"<VolumeId>" +VolumeId +"</VolumeId> <VolBlockId>" + VolBlockId +
						"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+ 
						"</FileName> <SMSStat>" + SMSStat +"</SMSStat>");
					count++;
				}
				else 
				{
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISAddDoc_MT = WriteFile failed:\r\n\t"+"<VolumeId>" +VolumeId +"</VolumeId> <VolBlockId>" + VolBlockId +
								"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+
								"</FileName> <SMSStat>" + SMSStat +"</SMSStat>");
					// The error text is copied from the requester before disconnecting, and the
					// SMS status itself becomes the exception code.
					String mess = new String(hRemoteSMS.m_errStr);
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
					
					CPISGeneral.ErrorLog_MT( 1, SMSStat, "ISAddDoc_MT/WriteFile", mess,false,null);
					freadStream.close();
					message = "ISAddDoc_MT/WriteFile : " + mess ;
					throw new JPISException(SMSStat,message);
				}
			}
			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("ISAddDoc_MT = After WriteFile:\r\n\t"+"<VolumeId>" +VolumeId +"</VolumeId> <VolBlockId>" + VolBlockId +
							"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+ "</FileName>");
			// Offset and remaining size move together, so lWriteOffset minus DocOffset minus
			// lRecoverSize always equals the bytes already sent.
			lWriteOffset += 634880;
			lDocSize	 -= 634880;
		}
		catch(IOException ISExcep)	
		{
			// An IOException from reading or closing the local file lands here; it is reported as
			// -6012 after disconnecting, and a failed close is ignored.
			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("ISAddDoc_MT = Exception in WriteFile:\r\n\t"+"<VolumeId>" +VolumeId +"</VolumeId> <VolBlockId>" + VolBlockId +
						"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+ "</FileName>");
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
			CPISGeneral.ErrorLog_MT(4,-6012,"ISAddDoc_MT","Exception occured while reading from the file"+FileName+ " " + ISExcep.getMessage(),false,null,ISExcep);

			try
			{
				if(freadStream != null)
					freadStream.close();
			}
			catch(IOException _ISExcep) { }		
			message = "ISAddDoc_MT : Exception occured while reading from the file" + FileName + " " +ISExcep.getMessage();
			throw new JPISException(-6012,message); 
		}
	}
		// The loop leaves lDocSize below 634880, so only the zero check below decides whether a
		// remainder write happens; an empty document skips it.
		time6 = System.currentTimeMillis();

	/* Write the remaining data smaller than a full chunk */
	if ( lDocSize > 0 && lDocSize < 634880 )
	{
		// An exact-size buffer makes the read length and the WriteFile payload match lDocSize.
		inData= new byte[lDocSize];
		try
		{
			/* read data */
			lStat=readDataFromFile(freadStream,inData);
			// Same short-read rule as for full chunks, compared against the remainder length.
			if ( lStat != lDocSize )
			{
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
				CPISGeneral.ErrorLog_MT(4,-7000,
					"ISAddDoc_MT","Unable to read data from the File"+FileName,false,null);
				freadStream.close();
				message = "ISAddDoc_MT : Unable to read data from the File "+ FileName;
				throw new JPISException(-7000,message); 
			}

			/* Write Data */
			SMSFile.m_nOffset	= lWriteOffset;            
			SMSFile.m_nSize		= lDocSize;
			if(CImageServer.DebugLog.isDebugEnabled())	
				CImageServer.DebugLog.debug("ISAddDoc_MT = Before WriteFile last chunck:\r\n\t"+"<VolumeId>" +VolumeId +"</VolumeId> <VolBlockId>" + VolBlockId +
						"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+ "</FileName>");
			// The remainder uses the same retry and reconnect policy as full chunks.
			count=0;
			while( count<NO_OF_RETRYS )
			{
				SMSStat = hRemoteSMS.WriteFile(SMSFile,inData);
				if(SMSStat==0)
					break;
				else if(count < (NO_OF_RETRYS-1) )
				{
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
					hRemoteSMS = new CSMSRqstr();
					ISConnectToRemoteSMS_MT(hRemoteSMS, HomeAdd, HomePort,false,null);
					if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("ISAddDoc_MT = WriteFile last chunck failed, re-trying:\r\n\t"+"<VolumeId>" +VolumeId +"</VolumeId> <VolBlockId>" + VolBlockId +
						"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+ 
						"</FileName> <SMSStat>" + SMSStat +"</SMSStat>");
					count++;
				}
				else 
				{
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISAddDoc_MT = WriteFile last chunck failed:\r\n\t"+"<VolumeId>" +VolumeId +"</VolumeId> <VolBlockId>" + VolBlockId +
								"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+
								"</FileName> <SMSStat>" + SMSStat +"</SMSStat>");
					String mess = new String(hRemoteSMS.m_errStr);
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);				
					CPISGeneral.ErrorLog_MT( 1, SMSStat, "ISAddDoc_MT/WriteFile", 
						mess,false,null);
					freadStream.close();
					message = "ISAddDoc_MT/WriteFile : " + mess ;
					throw new JPISException(SMSStat,message);
				}
			}
			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("ISAddDoc_MT = After WriteFile last chunck:\r\n\t"+"<VolumeId>" +VolumeId +"</VolumeId> <VolBlockId>" + VolBlockId +
							"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+ "</FileName>");
		}
		catch(IOException ISExcep)	
		{
			if(CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("ISAddDoc_MT = Exception in WriteFile last chunck:\r\n\t"+"<VolumeId>" +VolumeId +"</VolumeId> <VolBlockId>" + VolBlockId +
					"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+ "</FileName>");
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
			CPISGeneral.ErrorLog_MT(4,-6012,"ISAddDoc_MT","Exception occured while reading from the file"+FileName+ " " + ISExcep.getMessage(),false,null,ISExcep);

			try
			{
				if(freadStream != null)
					freadStream.close();
			}
			catch(IOException _ISExcep) { }		
			message = "ISAddDoc_MT : Exception occured while reading from the file " + FileName + " " + ISExcep.getMessage();
			throw new JPISException(-6012,message); 
		}
	}
		time7 = System.currentTimeMillis();

	/* Update the recovery information */
	SMSFile.m_nOffset	= DocOffset;            
	// The header goes back to the slot reserved at DocOffset, and unlike the data it is written
	// once with no retry.
	SMSFile.m_nSize		= lRecoverSize;	
	SMSStat = hRemoteSMS.WriteFile(SMSFile,recData);
		time8 = System.currentTimeMillis();
	// A header failure is raised with the SMS status as its code. The data already written stays
	// in place without a valid header.
	if( SMSStat != 0 )
	{
		if(CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("ISAddDoc_MT = WriteFile header failed:\r\n\t"+"<VolumeId>" +VolumeId +"</VolumeId> <VolBlockId>" + VolBlockId +
					"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+ 
					"</FileName> <SMSStat>" + SMSStat +"</SMSStat>");
		String mess = new String(hRemoteSMS.m_errStr);
		ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
		CPISGeneral.ErrorLog_MT( 1, SMSStat, 
			"ISAddDoc_MT/WriteFile",mess,false,null);
		try
		{
			if(freadStream != null)
				freadStream.close();
		}
		catch(IOException ISExcep) { }
		message = "ISAddDoc_MT/WriteFile : " + mess ;
		throw new JPISException(SMSStat,message);
	}
	if(CImageServer.DebugLog.isDebugEnabled())
	CImageServer.DebugLog.debug("ISAddDoc_MT = After WriteFile header:\r\n\t"+"<VolumeId>" +VolumeId +"</VolumeId> <VolBlockId>" + VolBlockId +
					"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+ "</FileName>");
	// On the success path the connection is released before the local stream is closed.
	ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);

		if(CImageServer.DebugLog.isDebugEnabled())
		CImageServer.DebugLog.debug("ISAddDoc_MT = After ISDisconnectFromRemoteSMS_MT:\r\n\t"+"<VolumeId>" +VolumeId +"</VolumeId> <VolBlockId>" + VolBlockId +
						"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+ "</FileName>");

	try
	{
		// A failure to close the local file after a successful transfer is still reported, as
		// -6012.
		freadStream.close();
	}
	catch(IOException ISExcep)
	{
		CPISGeneral.ErrorLog_MT(4,-6012,
				"ISAddDoc_MT",
				"Exception while closing the file " + FileName + " "+ ISExcep.getMessage(),false,null,ISExcep);
			message = "ISAddDoc_MT : Exception while closing the file " + FileName + " "+ ISExcep.getMessage();
			throw new JPISException(-6012,message); 
	}
	
	endtime = System.currentTimeMillis();
	
		// When timing is enabled, logs eight step durations: name and path, recovery conversion,
		// connect, open and setup, full chunks, remainder, header write, and disconnect with
		// close, followed by the total.
		if(CImageServer.ISPACKTIMELOG)
        {

        String TimeMessage = "Time taken by file: "+FileName+" in ISAddDoc_MT\t\t" + (time2-time1) + "\t" + (time3-time2) + "\t" + (time4-time3) + "\t"+ (time5-time4) + "\t" + (time6-time5) + "\t" + (time7-time6) + "\t" + (time8-time7) + "\t" + (endtime-time8) + "\tTotal Time :: "+ (endtime-time1); 
        CPISGeneral.ErrorLog_MT(0,0,"AddDocument_MT",TimeMessage,false,null);
      }
		if(CImageServer.DebugLog.isDebugEnabled())
		CImageServer.DebugLog.debug("ISAddDoc_MT =Before returning from ISAddDoc_MT:\r\n\t"+"<VolumeId>" +VolumeId +"</VolumeId> <VolBlockId>" + VolBlockId +
						"</VolBlockId> <HomeSite>" +HomeSite +"</HomeSite> <FileName>" +FileName+ "</FileName>");

}
catch (Exception e) 
{
	// An exception reaching this handler is logged and rethrown as -1000 with its message. The
	// connection is dropped only if the requester was created.
	int JtsCode = -1000;
	CPISGeneral.ErrorLog_MT( -1000, JtsCode, 
		"ISAddDoc_MT/Exception", e.getMessage(),false,null,e);
	message = "ISAddDoc_MT/Exception : " + e.getMessage() ;
	if(hRemoteSMS!=null)
  	ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
  throw new JPISException(JtsCode,message);
} 
catch (Error er) 
{
	// Errors such as running out of memory are converted the same way, so callers always receive a
	// JPISException.
	int JtsCode = -1000;
	CPISGeneral.ErrorLog_MT( -1000, JtsCode, 
			"ISAddDoc_MT/Error", er.getMessage(),false,null,er);
	message = "ISAddDoc_MT/Error : " + er.getMessage() ;
	if(hRemoteSMS!=null)
    ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
  throw new JPISException(JtsCode,message);
} 
}
}
