package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;

import java.io.ByteArrayOutputStream;

public class CPISDocumentTxn implements JPISErrors, JPISConstants {

	public static long time1;
	public static long endtime;
	/**
	 * This function is used to get a page of a document from a volume,
	 * through the SMS configured for the remote site when there is one.
	 * 
	 * @param VolumeId
	 * @param DocIndex
	 * @param PageNumber
	 * @param cabinetName
	 * @param Buf
	 * @param oVolBlockId
	 * @param oVolBlockPath
	 * @param oDocOffset
	 * @param oDocSize
	 * @param oRemoteSiteId
	 * @param oRemoteSiteAdd
	 * @param oRemotePortId
	 * @param Version
	 * @param DocHeader
	 * @param DiskId
	 * @param OldVolumeId
	 * @throws JPISException
	 */
	public static void GetPage_MT(short VolumeId, int DocIndex, int PageNumber,
	        String cabinetName, ByteArrayOutputStream Buf,
	        JPDBInteger oVolBlockId, JPDBString oVolBlockPath,
	        JPDBInteger oDocOffset, JPDBInteger oDocSize,
	        JPDBShort oRemoteSiteId, JPDBString oRemoteSiteAdd,
	        JPDBShort oRemotePortId, JPDBString Version, JPDBShort DocHeader,
	        JPDBShort DiskId,JPDBShort OldVolumeId ) throws JPISException
	{
		time1 = System.currentTimeMillis();

		JPISIsIndex IsIndex = new JPISIsIndex();
		String message = null;

		int ReadSize;

		IsIndex.m_sVolumeId = VolumeId;
		IsIndex.m_nDocIndex = DocIndex;

		// skip the document header
		oDocOffset.value += DocHeader.value;
		ReadSize = oDocSize.value;

		try
		{
			
			boolean BError = false;
			short port = 0;
			String tempstr1 = CImageServer.readIniForSMS("SMSIp",
			    oRemoteSiteId.value, cabinetName);
			String tempstr2 = CImageServer.readIniForSMS("SMSPort",
			    oRemoteSiteId.value, cabinetName);

			try
			{
				port = Short.parseShort(tempstr2);
			} catch (NumberFormatException e)
			{
				BError = true;
			}

			if (!tempstr1.equalsIgnoreCase("")
			    && !tempstr2.equalsIgnoreCase("") && !(BError))
			{

				CPISGeneral.ErrorLog(6, 0, "RegisterConnection",
				    "Connecting to SMS using IP:" + tempstr1
				        + ": Port :" + port + ":");
				CPISIOInterface.ISGetPage_MT(IsIndex, oRemoteSiteId.value,
				    tempstr1, port, oVolBlockId.value, oVolBlockPath.value,
				    ReadSize, oDocOffset.value, PageNumber, Buf,OldVolumeId.value,DiskId.value,Version.value);
			} else
			{
				CPISIOInterface.ISGetPage_MT(IsIndex, oRemoteSiteId.value,
				    oRemoteSiteAdd.value, oRemotePortId.value, oVolBlockId.value,
				    oVolBlockPath.value, ReadSize, oDocOffset.value, PageNumber,
				    Buf,OldVolumeId.value,DiskId.value,Version.value);
			}

			// get time here for GetPage_MT
			endtime = System.currentTimeMillis();
			if(CImageServer.ISPACKTIMELOG)
			{
				String TimeMessage = "Time taken by DocIndex: " + DocIndex + " in GetPage_MT" + "\t\t" + (endtime-time1) + "\tTotal Time : "+ (endtime-time1);
				CPISGeneral.ErrorLog_MT(0, 0,"GetPage_MT", TimeMessage,false, null);
			}
		} catch (Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,"GetPage_MT/Exception", e.getMessage(), false, null, e);
			message = "GetPage_MT/Exception : " + e.getMessage();

			throw new JPISException(JtsCode, message);
		} catch (Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,"GetPage_MT/Error", er.getMessage(), false, null, er);
			message = "GetPage_MT/Error : " + er.getMessage();
			throw new JPISException(JtsCode, message);
		}

		return;
	}

	/**
	 * This Function gets a range of pages of a document from a volume,
	 * through the SMS configured for the remote site when there is one.
	 * @param VolumeId
	 * @param DocIndex
	 * @param StartPageNumber
	 * @param EndPageNumber
	 * @param cabinetName
	 * @param Buf
	 * @param oVolBlockId
	 * @param oVolBlockPath
	 * @param oDocOffset
	 * @param oDocSize
	 * @param oRemoteSiteId
	 * @param oRemoteSiteAdd
	 * @param oRemotePortId
	 * @param Version
	 * @param DocHeader
	 * @param DiskId
	 * @param OldVolumeId
	 * @throws JPISException
	 */
	
	public static void GetPage_MT(short VolumeId, int DocIndex,
	        int StartPageNumber, int EndPageNumber, String cabinetName,
	        ByteArrayOutputStream Buf, JPDBInteger oVolBlockId,
	        JPDBString oVolBlockPath, JPDBInteger oDocOffset,
	        JPDBInteger oDocSize, JPDBShort oRemoteSiteId,
	        JPDBString oRemoteSiteAdd, JPDBShort oRemotePortId,
	        JPDBString Version, JPDBShort DocHeader, JPDBShort DiskId,JPDBShort OldVolumeId )
	        throws JPISException {
		time1 = System.currentTimeMillis();
		JPISIsIndex IsIndex = new JPISIsIndex();
		String message = null;

		int ReadSize;

		IsIndex.m_sVolumeId = VolumeId;
		IsIndex.m_nDocIndex = DocIndex;

		// skip the document header
		oDocOffset.value += DocHeader.value;
		ReadSize = oDocSize.value;

		
		try {	
			
			 boolean BError = false;
             short port = 0;
             String tempstr1 =  CImageServer.readIniForSMS("SMSIp",oRemoteSiteId.value, cabinetName);
             String tempstr2 = CImageServer.readIniForSMS("SMSPort",oRemoteSiteId.value, cabinetName);
             
             try
             {
            	  port = Short.parseShort(tempstr2);
             }
             catch(NumberFormatException e)
             {
            	 BError = true;
             }
             
             if(!tempstr1.equalsIgnoreCase("") && !tempstr2.equalsIgnoreCase("") && !(BError))
             {
            	 CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:"+tempstr1+": Port :"+port+":");
            	 CPISIOInterface.ISGetPage_MT(IsIndex, oRemoteSiteId.value,
     			    tempstr1, port, oVolBlockId.value, oVolBlockPath.value,
     			    ReadSize, oDocOffset.value, StartPageNumber, EndPageNumber,
     			    Buf, OldVolumeId.value,DiskId.value,Version.value);	 
             }
             
             else 
             {
            	 CPISIOInterface.ISGetPage_MT(IsIndex, oRemoteSiteId.value, oRemoteSiteAdd.value, 
     			    oRemotePortId.value, oVolBlockId.value, oVolBlockPath.value, ReadSize, 
     			    oDocOffset.value, StartPageNumber, EndPageNumber, Buf,OldVolumeId.value,DiskId.value,Version.value);
             }
             
             // get time here for GetPage_MT
             endtime = System.currentTimeMillis();
			 if(CImageServer.ISPACKTIMELOG)
			 {
				String TimeMessage = "Time taken by DocIndex: " + DocIndex + " in GetPage_MT" + "\t\t" + (endtime-time1) + "\tTotal Time : "+ (endtime-time1);
				CPISGeneral.ErrorLog_MT(0, 0,"GetPage_MT", TimeMessage,false, null);
			 }
		} catch (Exception e) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,"GetPage_MT/Exception", e.getMessage(), false, null, e);
			message = "GetPage_MT/Exception : " + e.getMessage();

			throw new JPISException(JtsCode, message);
		} catch (Error er) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,"GetPage_MT/Error", er.getMessage(), false, null, er);
			message = "GetPage_MT/Error : " + er.getMessage();
			throw new JPISException(JtsCode, message);
		}

		return;
	}

	/**
	 * This function is used to get a page of a document from a volume
	 * at the given remote site.
	 * 
	 * @param VolumeId
	 * @param DocIndex
	 * @param PageNumber
	 * @param Buf
	 * @param oVolBlockId
	 * @param oVolBlockPath
	 * @param oDocOffset
	 * @param oDocSize
	 * @param oRemoteSiteId
	 * @param oRemoteSiteAdd
	 * @param oRemotePortId
	 * @param Version
	 * @param DocHeader
	 * @param DiskId
	 * @param OldVolumeId
	 * @throws JPISException
	 */
	public static void GetPage_MT(short VolumeId, int DocIndex, int PageNumber,
	        ByteArrayOutputStream Buf, JPDBInteger oVolBlockId,
	        JPDBString oVolBlockPath, JPDBInteger oDocOffset,
	        JPDBInteger oDocSize, JPDBShort oRemoteSiteId,
	        JPDBString oRemoteSiteAdd, JPDBShort oRemotePortId,
	        JPDBString Version, JPDBShort DocHeader, JPDBShort DiskId,JPDBShort OldVolumeId ) throws JPISException {
		time1 = System.currentTimeMillis();
		String message = null;
		try {
			JPISIsIndex IsIndex = new JPISIsIndex();
			int ReadSize;

			IsIndex.m_sVolumeId = VolumeId;
			IsIndex.m_nDocIndex = DocIndex;

			// skip the document header
			oDocOffset.value += DocHeader.value;
			ReadSize = oDocSize.value;
			CPISIOInterface.ISGetPage_MT(IsIndex, oRemoteSiteId.value,
			    oRemoteSiteAdd.value, oRemotePortId.value, oVolBlockId.value,
			    oVolBlockPath.value, ReadSize, oDocOffset.value, PageNumber,
			    Buf,OldVolumeId.value,DiskId.value,Version.value);

			// get time here for GetPage_MT
			endtime = System.currentTimeMillis();
			if(CImageServer.ISPACKTIMELOG)
			{
				String TimeMessage = "Time taken by DocIndex: " + DocIndex + " in GetPage_MT" + "\t\t" + (endtime-time1) + "\tTotal Time : "+ (endtime-time1);
				CPISGeneral.ErrorLog_MT(0, 0,"GetPage_MT", TimeMessage,false, null);
			}
		} catch (Exception e) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,"GetPage_MT/Exception", e.getMessage(), false, null, e);
			message = "GetPage_MT/Exception : " + e.getMessage();

			throw new JPISException(JtsCode, message);
		} catch (Error er) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,"GetPage_MT/Error", er.getMessage(), false, null, er);
			message = "GetPage_MT/Error : " + er.getMessage();
			throw new JPISException(JtsCode, message);
		}

		return;
	}

}
