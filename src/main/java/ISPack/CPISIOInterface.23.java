/*
 * Fetches a range of pages of one stored image document from a remote SMS server and appends their
 * bytes to the caller's buffer. The single static method builds the image file name and the SMS
 * label and path, describes the document's byte region in a CSMSFileStruct, then connects, fetches
 * and disconnects through one CSMSRqstr. Each failure is logged through CPISGeneral.ErrorLog_MT
 * and raised as a JPISException carrying a numeric code. Debug tracing and optional timing logs
 * mark each stage.
 */
package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;

import java.io.ByteArrayOutputStream;

/**
 * The implemented interfaces let the body use their error codes, constants and open modes without
 * qualifying them.
 */
public class CPISIOInterface implements JPISErrors, JPISConstants, SMSfOpenMode
{
	// Fetches a page range of an image document from a remote SMS store into Buf.
	static protected void ISGetPage_MT(JPISIsIndex IsIndex ,short SiteId ,String SiteAddress ,short PortId ,
										int VolBlockId ,String VolBlockPath ,int DocSize , int DocOffset ,
										int StartPageNo , int EndPageNo , ByteArrayOutputStream Buf , short OldVolumeId , short DiskId , String Version) throws JPISException{
		// These timestamps bound the stages that the timing log reports. time1 is taken on entry,
		// and the others follow each stage in turn.
		long time1	= 0;
		long time2	= 0;
		long time3= 0;
		long time4= 0;
		long time5= 0;
		long time6= 0;
		long time7= 0;
		long time8= 0;
		long endtime= 0;
		time1	= System.currentTimeMillis();
		
		 // The check keeps the long string concatenation from running when debug logging is off.
		 if (CImageServer.DebugLog.isDebugEnabled())
		{
			CImageServer.DebugLog.debug("ISGetPage_MT = After entering ISGetPage_MT:\r\n\t" +
											"<VolumeId>" 		+ IsIndex.m_sVolumeId +
										"</VolumeId> "			+
										"<VolBlockId>" 		+ VolBlockId		+
										"</VolBlockId> "		+
										"<SiteId>"			+ SiteId 		+
										"</SiteId> " 			+
										"<DocIndex>" 		+ IsIndex.m_nDocIndex 		+
										"</DocIndex> " 		+
										"<StartPageNo>"		+ StartPageNo 		+
										"</StartPageNo> " 		+
										"<EndPageNo>"		+ EndPageNo 		+
										"</EndPageNo>" );
		}
		 String message = null;
		 JPDBString ImgFileName= new JPDBString();
		 // This stays null until the requester is created, so the catch blocks can tell whether
		 // there is a connection to close.
		 CSMSRqstr handleToSMS = null;
		 try{
			// BuildImageFileName writes its result into ImgFileName and returns false on failure.
			// That failure is reported as -6001.
			if(!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId,VolBlockId,SiteId,OldVolumeId,DiskId,Version,ImgFileName))
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "ISGetPage_MT/BuildImageFileName", "Conversion failed while building Image File Name",false,null);
				 message = "ISGetPage_MT/BuildImageFileName : Conversion failed while building Image File Name";
				throw(new JPISException(-6001 , message));
			}
			

			JPDBString SMSLabel	= new JPDBString( );
			JPDBString SMSFilePath	= new JPDBString( );
			// ProcessSMSPath splits VolBlockPath into the SMS label and a file path. A nonzero
			// result also yields -6001, so the code alone does not tell this failure from a
			// file-name failure.
			if (CPISGeneral.ProcessSMSPath (VolBlockPath  ,SMSLabel ,SMSFilePath) != 0)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "ISGetPage_MT/ProcessSMSPath", "Invalid SMS label length",false,null);
				 message = "ISGetPage_MT/ProcessSMSPath : Invalid SMS label length";
				throw(new JPISException(-6001 , message));
			}
			time2	= System.currentTimeMillis();
			// No separator is added here. The full path is the path part followed directly by the
			// image file name.
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
			CSMSFileStruct SMSFile	= new CSMSFileStruct( );
			// The label and a fixed attribute value are set along with the path.
			SMSFile.SetFileAttributes (SMSFilePath.value  ,SMSLabel.value ,196610);
			// The offset and size mark where the document sits inside the volume block file, so
			// only that region is read.
			SMSFile.m_nOffset	= DocOffset;
			SMSFile.m_nSize		= DocSize;
			
			handleToSMS = new CSMSRqstr( );
			time3	= System.currentTimeMillis();
			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("ISGetPage_MT = Before ISConnectToRemoteSMS_MT:\r\n\t" +
												"<VolumeId>" 		+ IsIndex.m_sVolumeId +
												"</VolumeId> "			+
												"<VolBlockId>" 		+ VolBlockId		+
												"</VolBlockId> "		+
												"<SiteId>"			+ SiteId 		+
												"</SiteId> " 			+
												"<DocIndex>" 		+ IsIndex.m_nDocIndex 		+
												"</DocIndex> " 		+
												"<StartPageNo>"		+ StartPageNo 		+
												"</StartPageNo> " 		+
												"<EndPageNo>"		+ EndPageNo 		+
												"</EndPageNo>" );
			}
			// If connecting throws, handleToSMS is already non-null, so the catch blocks below
			// still disconnect it.
			ISConnectToRemoteSMS_MT (handleToSMS ,SiteAddress ,PortId,false,null);
			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("ISGetPage_MT = After ISConnectToRemoteSMS_MT and before FetchPageRange:\r\n\t" +
												"<VolumeId>" 		+ IsIndex.m_sVolumeId +
												"</VolumeId> "			+
												"<VolBlockId>" 		+ VolBlockId		+
												"</VolBlockId> "		+
												"<SiteId>"			+ SiteId 		+
												"</SiteId> " 			+
												"<DocIndex>" 		+ IsIndex.m_nDocIndex 		+
												"</DocIndex> " 		+
												"<StartPageNo>"		+ StartPageNo 		+
												"</StartPageNo> " 		+
												"<EndPageNo>"		+ EndPageNo 		+
												"</EndPageNo>" );
			}
			time4	= System.currentTimeMillis();
			try {
					// The page numbers are cast to short, so they must fit its range. For example,
					// 40000 would become -25536. Fetched bytes are written into Buf, which the
					// caller owns.
					int SMSStat = handleToSMS.FetchPageRange (SMSFile ,(short)StartPageNo ,(short)EndPageNo ,Buf);
					// A nonzero status means the fetch failed. The requester's m_errStr is logged,
					// the connection is closed, and SMSStat itself becomes the exception code.
					if(SMSStat != 0)
					{
						if (CImageServer.DebugLog.isDebugEnabled())
						{
							CImageServer.DebugLog.debug("ISGetPage_MT = FetchPageRange failed:\r\n\t" +
															"<VolumeId>" 		+ IsIndex.m_sVolumeId +
															"</VolumeId> "			+
															"<VolBlockId>" 		+ VolBlockId		+
															"</VolBlockId> "		+
															"<SiteId>"			+ SiteId 		+
															"</SiteId> " 			+
															"<DocIndex>" 		+ IsIndex.m_nDocIndex 		+
															"</DocIndex> " 		+
															"<StartPageNo>"		+ StartPageNo 		+
															"</StartPageNo> " 		+
															"<EndPageNo>"		+ EndPageNo 		+
															"</EndPageNo> " 		+
															"<SMSStat>"		+ SMSStat 		+
															"</SMSStat>" );
						}
						
						CPISGeneral.ErrorLog_MT (1 ,SMSStat ,"ISGetPage_MT/FetchPageRange" ,handleToSMS.m_errStr,false,null);
				
						 message = "ISGetPage_MT/FetchPageRange : "+ handleToSMS.m_errStr;
						ISDisconnectFromRemoteSMS_MT (handleToSMS,false,null);
						throw (new JPISException(SMSStat , message));
					}
					
				}
				catch (OutOfMemoryError ISExcep)
				{
					// An OutOfMemoryError during the fetch is reported under its own code, -6018,
					// rather than the generic -1000.
					if (CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog.debug("ISGetPage_MT = Exception in FetchPageRange:\r\n\t" +
														"<VolumeId>" 		+ IsIndex.m_sVolumeId +
														"</VolumeId> "			+
														"<VolBlockId>" 		+ VolBlockId		+
														"</VolBlockId> "		+
														"<SiteId>"			+ SiteId 		+
														"</SiteId> " 			+
														"<DocIndex>" 		+ IsIndex.m_nDocIndex 		+
														"</DocIndex> " 		+
														"<StartPageNo>"		+ StartPageNo 		+
														"</StartPageNo> " 		+
														"<EndPageNo>"		+ EndPageNo 		+
														"</EndPageNo>" );
					}
					CPISGeneral.ErrorLog_MT(3, -6018, "ISGetPage_MT", "Not enough memory available while fetching pages from SMS",false,null,ISExcep);
					// The connection is closed before the exception leaves this block.
					ISDisconnectFromRemoteSMS_MT(handleToSMS,false,null);	
					message = "ISGetPage_MT : Not enough memory available while fetching pages from SMS";
					throw(new JPISException(-6018, message));
				}
			time5	= System.currentTimeMillis();
			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("ISGetPage_MT = After FetchPageRange:\r\n\t" +
												"<VolumeId>" 		+ IsIndex.m_sVolumeId +
												"</VolumeId> "			+
												"<VolBlockId>" 		+ VolBlockId		+
												"</VolBlockId> "		+
												"<SiteId>"			+ SiteId 		+
												"</SiteId> " 			+
												"<DocIndex>" 		+ IsIndex.m_nDocIndex 		+
												"</DocIndex> " 		+
												"<StartPageNo>"		+ StartPageNo 		+
												"</StartPageNo> " 		+
												"<EndPageNo>"		+ EndPageNo 		+
												"</EndPageNo>" );
			}
			// On the success path, the connection is closed once, after the pages are in Buf.
			ISDisconnectFromRemoteSMS_MT(handleToSMS,false,null);	
			
			
			endtime	= System.currentTimeMillis();
			// When the flag is set, five intervals are logged. They are name and path building,
			// building the file struct and requester, connecting, fetching, and disconnecting,
			// followed by the total. For example, stamps of 0, 4, 5, 30, 130 and 132 ms give the
			// intervals 4, 1, 25, 100 and 2, with a total of 132.
			if (CImageServer.ISPACKTIMELOG)
			{
				String TimeMessage     = "Time taken for DocOffset: "+DocOffset+" and VolBlockId: "+VolBlockId+" in ISGetPage_MT"
										+"\t\t"+(time2-time1)+"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+(time5-time4)+"\t"+(endtime-time5)+"\t" 
										+ "Total Time :: "+(endtime-time1);
				CPISGeneral.ErrorLog_MT(0 , 0 , "ISGetPage_MT",TimeMessage ,false,null);
			}
			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("ISGetPage_MT = Before returning from ISGetPage_MT:\r\n\t" +
												"<VolumeId>" 		+ IsIndex.m_sVolumeId +
												"</VolumeId> "			+
												"<VolBlockId>" 		+ VolBlockId		+
												"</VolBlockId> "		+
												"<SiteId>"			+ SiteId 		+
												"</SiteId> " 			+
												"<DocIndex>" 		+ IsIndex.m_nDocIndex 		+
												"</DocIndex> " 		+
												"<StartPageNo>"		+ StartPageNo 		+
												"</StartPageNo> " 		+
												"<EndPageNo>"		+ EndPageNo 		+
												"</EndPageNo>" );
			}
		}
		catch(Exception e)
		{
			// Any other exception is logged and rethrown as a JPISException with code -1000. The
			// original message is kept in the exception text.
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode ,"ISGetPage_MT/Exception" , e.getMessage(),false,null,e);		
			message = "ISGetPage_MT/Exception : "+e.getMessage();
			// The disconnect runs only if a requester was created, since a failure before that
			// leaves nothing to close.
			if(handleToSMS != null)
				ISDisconnectFromRemoteSMS_MT (handleToSMS,false,null);
			throw(new JPISException(JtsCode, message));
		}
		catch(Error er)
		{
			// Errors other than those handled above are logged and rethrown the same way, with
			// code -1000.
			int JtsCode = -1000;
			
			CPISGeneral.ErrorLog_MT(-1000, JtsCode ,"ISGetPage_MT/Error" , er.getMessage(),false,null,er);		
			message = "ISGetPage_MT/Error : "+er.getMessage();
			if(handleToSMS  != null)
				ISDisconnectFromRemoteSMS_MT (handleToSMS,false,null);
			throw(new JPISException(JtsCode, message));
		}
	}
}
