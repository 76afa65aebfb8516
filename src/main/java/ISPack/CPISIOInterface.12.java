/*
 * Copies a byte range of a document on a remote SMS volume into a local file. The one method
 * builds the image file name and the SMS path, then connects to the remote SMS. It reads the range
 * in fixed 634880-byte chunks plus one shorter tail, writing and flushing each chunk to the local
 * file before it advances the offset. Every failure path logs through CPISGeneral.ErrorLog_MT,
 * disconnects, closes the local stream where one is open and throws a JPISException carrying a
 * status code. When CImageServer.ISPACKTIMELOG is set, the time of each phase is logged.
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;

/**
 * Implements the constant interfaces JPISErrors, JPISConstants and SMSfOpenMode so their constants
 * can be used without qualification; it declares no instance state.
 */
public class CPISIOInterface implements JPISErrors, JPISConstants, SMSfOpenMode
{
   
	
	/**
	 * Reads ReadSize bytes starting at DocOffset from the remote image file and writes them to
	 * FileName, replacing any existing content. If ReadSize is zero or negative, no read happens
	 * at all, but the connection is still opened and an empty local file is still created.
	 */
	protected static void ISGetRemoteDocInFile_MT( JPISIsIndex IsIndex         , 
	 											   short RemoteSiteId          ,
													 String RemoteSiteAdd        ,
													 short RemotePortId          ,
													 int RemoteVolBlockId        , 
													 String RemoteVolBlockPath   , 
													 int ReadSize                , 
													 int DocOffset               , 
													 String FileName             , 
													 short OldVolumeId           ,
													 short DiskId                ,
													 String Version           
 												   )
   														 
   														 throws JPISException
   {
   	// Phase timestamps; the time log reports the differences between consecutive marks, so each
   	// mark must stay between the same two steps.
   	long time1=0,time2=0,time3=0,time4=0,time5=0,time6=0,time7=0,time8=0,endtime=0;
   	time1=System.currentTimeMillis();
   	// The isDebugEnabled guard keeps the long debug strings from being built when debug logging is
   	// off.
   	if(CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After entering ISGetRemoteDocInFile_MT:\r\n"
		 												+"\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
		 												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+
		 												"</DocIndex>");                                                       
   
   		// Largest block asked for in one ReadFile call. For example, ReadSize 1500000 gives two
   		// full chunks of 634880 bytes (1269760 in all) and then a tail of 230240.
   		final int PI_MAX_DOC_READ_SIZE     = 	634880;
    
   	  final String OrgAppName = "ISGetRemoteDocInFile_MT";
    
   	  CSMSRqstr       hRemoteSMS          = null;
   	  CSMSFileStruct  SMSFile             = null;
   			
   	  FileOutputStream   fwriteStream = null;
   	  int             SMSStat             = 0;
   	  String           message            = null;
   		
   	  // Created before the try so that the outer catch blocks always have a requester to
   	  // disconnect.
   	  hRemoteSMS = new CSMSRqstr ();

      JPDBString ImgFileName = new JPDBString();
   		
   		try{
   			// BuildImageFileName returns its result through the ImgFileName holder; a false return
   			// is reported as -6001.
   			if (!CPISGeneral.BuildImageFileName (IsIndex.m_sVolumeId,RemoteVolBlockId, RemoteSiteId,OldVolumeId,DiskId,Version, ImgFileName))
   			{
				    CPISGeneral.ErrorLog_MT(3,-6001,OrgAppName, "Conversion failed while building Image File name",false,null);
				    message=OrgAppName+" : Conversion failed while building Image File name" ;
				   	throw new JPISException(-6001,message); 
			  }
       
       JPDBString SMSLabel = new JPDBString();
       JPDBString SMSFilePath = new JPDBString();
       int Stat;
       // Splits RemoteVolBlockPath into an SMS label and a directory path, both returned through
       // holders; any nonzero status is reported as a label length error with code -6001.
       Stat=CPISGeneral.ProcessSMSPath (RemoteVolBlockPath, SMSLabel, SMSFilePath);
   		
   		if(Stat != 0)
   		{
			 CPISGeneral.ErrorLog_MT(3,-6001,OrgAppName, "Invalid SMS label length" ,false,null);
			 message=OrgAppName+" : Invalid SMS label length";
			 throw new JPISException(-6001,message); 
		   }
   		time2=System.currentTimeMillis();
   		// No separator is inserted here, so the directory part returned by ProcessSMSPath is used
   		// verbatim as the prefix of the image file name.
   		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
   		SMSFile = new CSMSFileStruct ();
   		// The path, label and mode are set once; only m_nOffset and m_nSize change between the
   		// reads below.
   		SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value, 196610);
   		time3=System.currentTimeMillis();	
   		if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ISConnectToRemoteSMS_MT:\r\n"
			 												+"\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
			 												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+
			 												"</DocIndex>");
			 												
   		// The connection is made before the local file is opened, so a connect failure leaves no
   		// local file created or truncated.
   		ISConnectToRemoteSMS_MT (hRemoteSMS, RemoteSiteAdd, RemotePortId,false,null);
   	
   		try
   		{
   			// FileOutputStream without the append flag creates the file or truncates an existing
   			// one.
   			fwriteStream = new FileOutputStream(FileName);   			
   		} catch (IOException e)
                            {
   			    	    CPISGeneral.ErrorLog_MT(4,-6012,OrgAppName,"Exception occured while creating the file : "+FileName.trim()+" "
   			    								+e.getMessage(),false,null,e);   									
   			    		message = OrgAppName+" : Exception occured while creating the file : "+FileName.trim()+" "+e.getMessage();
   					throw new JPISException(-6012,message);
           }
   		time4=System.currentTimeMillis();
   		if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After ISConnectToRemoteSMS_MT:\r\n"
 												+"\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
 												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+
 												"</DocIndex>");
 		
   				// Reads one full chunk per pass; ReadSize and DocOffset change only after that
   				// chunk has been written, so together they always describe the part not yet
   				// copied.
   				while(ReadSize >= PI_MAX_DOC_READ_SIZE)
   		      {
   		      	// A new buffer is allocated on each pass. This allocation sits outside the try
   		      	// below, so an OutOfMemoryError here reaches the outer Error handler with code
   		      	// -1000, not the -6018 handler.
   		      	byte outData[] = new byte[PI_MAX_DOC_READ_SIZE];
   		      	// The offset and size on the shared file struct must be set before every ReadFile,
   		      	// because the struct holds only one request at a time.
   		      	SMSFile.m_nOffset=DocOffset;
   		      	SMSFile.m_nSize=PI_MAX_DOC_READ_SIZE;
   		      	
   		      	try{
   		      	if(CImageServer.DebugLog.isDebugEnabled())
										    		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ReadFile:\r\n"
                             												+"\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
                             												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+
                             												"</DocIndex>");
   	     		// A zero status means outData was filled; any other value is the SMS error code,
   	     		// and m_errStr holds the error text.
   	     		SMSStat = hRemoteSMS.ReadFile(SMSFile, outData);
   	     
   		      	if(SMSStat != 0)
   		      	{
   		      		if(CImageServer.DebugLog.isDebugEnabled())
										    		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = ReadFile failed:\r\n"
                             												+"\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
                             												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+
                             												"</DocIndex> <SMSStat>"+SMSStat+"</SMSStat>");
   		      		// The error text is taken from the requester before it is disconnected, and
   		      		// the SMS status is thrown unchanged as the exception code.
   		      		String mess = new String(hRemoteSMS.m_errStr);
   			    		ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
   																							    			
   			    		CPISGeneral.ErrorLog_MT(1,SMSStat, (OrgAppName+"/ReadFile"), mess,false,null);
   							try { fwriteStream.close(); } catch( IOException exp) {}
   			    		message = OrgAppName+" : "+mess;
   					throw new JPISException(SMSStat,message);
   				}
   				else
   				{
						if(CImageServer.DebugLog.isDebugEnabled())
				    		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After ReadFile:\r\n"
                             												+"\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
                             												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+
                             												"</DocIndex>");
   				}
   			 }catch(OutOfMemoryError ISExcep)
           {
           	    	// Handles an OutOfMemoryError raised during ReadFile; it is mapped to -6018
           	    	// after disconnecting and closing the file.
           	    	if(CImageServer.DebugLog.isDebugEnabled())
										    		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = OutOfMemoryError in ReadFile:\r\n"
                             												+"\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
                             												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+
                             												"</DocIndex>");
                ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
   					 CPISGeneral.ErrorLog_MT(3,-6018,OrgAppName,"Not enough memory available while reading doc from RemoteSite",false,null,ISExcep);
   					 try	
   					 {
   					  	if(fwriteStream != null)
   					  		fwriteStream.close(); 
   					  }catch(IOException e){}
			         	 message = OrgAppName+" : Not enough memory available while reading doc from RemoteSite";
    									throw new JPISException(-6018,message);
           }
   		    	try
   		    	{
   		    		  // The whole buffer is written; its length is always PI_MAX_DOC_READ_SIZE on
   		    		  // this path.
   		    		  fwriteStream.write(outData, 0, Array.getLength(outData));
                fwriteStream.flush();
                // With DocOffset 0 and ReadSize 1500000, the first pass leaves DocOffset at 634880
                // and ReadSize at 865120.
                DocOffset      += PI_MAX_DOC_READ_SIZE;
   		    		  ReadSize       -= PI_MAX_DOC_READ_SIZE;
   		    	}catch (IOException ISExcep)
   		    	{   		    		
   			    		// A failed local write is reported as -6012 after disconnecting and
   			    		// closing the stream.
   			    		ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
   			    	CPISGeneral.ErrorLog_MT(4,-6012,OrgAppName,"Exception occured while writing to the file : "+FileName.trim()+" "+ISExcep.getMessage(),false,null,ISExcep);
                try { fwriteStream.close(); } catch( IOException e1) {}
   			    		message = OrgAppName+" : Exception occured while writing to the file : "+FileName.trim()+" "+ISExcep.getMessage();
   					throw new JPISException(-6012,message);                             
           }catch(OutOfMemoryError ISExcep)
   			    {
   			    		ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
   			    	CPISGeneral.ErrorLog_MT(3,-6018,OrgAppName,"Not enough memory available while preparing doc on local disk",false,null,ISExcep);
   			    	try { fwriteStream.close(); } catch( IOException e1) {}
   			    		message = OrgAppName+" : Not enough memory available while preparing doc on local disk";
   					throw new JPISException(-6018,message); 
   		    	}
   				}
   				/* if there is still something left to be read*/
   			time5=System.currentTimeMillis(); 	
   				if(CImageServer.DebugLog.isDebugEnabled())
				    		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ReadFile last chunck:\r\n"
                             												+"\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
                             												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+
                             												"</DocIndex>");
   				// Reads the remainder left by the loop. If ReadSize was an exact multiple of the
   				// chunk size, it is now 0 and this block is skipped.
   				if(ReadSize>0 && ReadSize<PI_MAX_DOC_READ_SIZE)
   				{
   					// Sized exactly to the remainder, so the write below covers only the bytes
   					// that were requested. Like the loop buffer, it is allocated outside the try.
   					byte outData[]  = new byte[ReadSize];
									
									SMSFile.m_nOffset=DocOffset;
									SMSFile.m_nSize=ReadSize;
									try{

									// Uses the same status convention as the chunk reads: zero
									// means success.
									SMSStat = hRemoteSMS.ReadFile(SMSFile, outData);
			
				 				if(SMSStat != 0)
				 				{
				 					if(CImageServer.DebugLog.isDebugEnabled())
				    		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = ReadFile failed lastchunck:\r\n"
                             												+"\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
                             												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+
                             												"</DocIndex> <SMSStat>"+SMSStat+"</SMSStat>");
				 					String mess = new String(hRemoteSMS.m_errStr);
									ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
				 																							
	  				    		CPISGeneral.ErrorLog_MT(1,SMSStat,OrgAppName+"/ReadFile",mess,false,null);
	  				    		// This close is not wrapped, so an IOException it throws goes to
	  				    		// the IOException handler below and is reported as a failure while
	  				    		// closing the file.
	  				    		fwriteStream.close();
	  				    		message = OrgAppName+" :" + mess;
	  						throw new JPISException(SMSStat,message);
				 				}
				 				else{
				 					if(CImageServer.DebugLog.isDebugEnabled())
				    		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After ReadFile lastchunck:\r\n"
                             												+"\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
                             												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+
                             												"</DocIndex>");
				 				}
				 			}catch(OutOfMemoryError ISExcep)
				           {		if(CImageServer.DebugLog.isDebugEnabled())
				    		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = OutOfMemoryError in ReadFile lastchunck:\r\n"
                             												+"\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
                             												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+
                             												"</DocIndex>");
					         	 ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
					         	 CPISGeneral.ErrorLog_MT(3,-6018,OrgAppName,"Not enough memory available while reading last chunk from SMS",false,null,ISExcep);
					         	 try { fwriteStream.close(); } catch(IOException  exp) {}
					         	 message = OrgAppName+" : Not enough memory available while reading last chunk from SMS";
	    									throw new JPISException(-6018,message);
				         }catch(IOException e)
				   										                 {		if(CImageServer.DebugLog.isDebugEnabled())
				    		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = IOException in ReadFile lastchunck:\r\n"
                             												+"\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
                             												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+
                             												"</DocIndex>");
                                  		// Reached when an IOException is thrown inside the tail
                                  		// read block, including from the close in the failure
                                  		// branch above; it maps to -6012.
                                  		ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
         			    CPISGeneral.ErrorLog_MT(4,-6012,OrgAppName,"Exception occured while closing the file "+FileName+" "+e.getMessage(),false,null,e);
         			     try { fwriteStream.close(); } catch( IOException e1) {}
         			   message = OrgAppName+" : Exception occured while closing the file "+FileName+" "+e.getMessage();
	    							 throw new JPISException(-6012,message);	                   		
	                   }   
				 				/* write the doc that has been read into the local file */
				 				try 
				 				{ 
				 					// Writes the tail; its length equals the remaining ReadSize.
				 					fwriteStream.write(outData, 0, Array.getLength(outData));   		      		
				 				  fwriteStream.flush();
				 				}
				         catch(IOException ISExcep)
				   			   {
				   			    		// Write failures on the tail are handled the same way as
				   			    		// failures on full chunks.
				   			    		ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
				   			    		CPISGeneral.ErrorLog_MT(4,-6012,OrgAppName,"Exception occured while writing to the file : "+FileName.trim()+" "+ISExcep.getMessage(),false,null,ISExcep);
	                    		try { fwriteStream.close(); } catch( IOException exptn ) {}
	                    		message = OrgAppName+" : Exception occured while writing to the file : "+FileName.trim()+" "+ISExcep.getMessage();
					    		throw new JPISException(-6012,message);   
				   				}catch(OutOfMemoryError ISExcep)
				   				{
				   					 ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
				   					 CPISGeneral.ErrorLog_MT(3,-6018,OrgAppName,"Not enough memory available while preparing doc on local disk",false,null,ISExcep);
				   					 try { fwriteStream.close(); } catch( IOException e1) {}
					    				message = OrgAppName+" : Not enough memory available while preparing doc on local disk";
					    				throw new JPISException(-6018,message); 
				   				}
   				}/*end of if*/
   		// Marks the end of the data transfer; the close and the disconnect that follow fall into
   		// the last timed phase.
   		time6=System.currentTimeMillis();
   		if(CImageServer.DebugLog.isDebugEnabled())
				    		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ISDisconnectFromRemoteSMS_MT:\r\n"
                             												+"\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
                             												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+
                             												"</DocIndex>");
   				/* closing the file*/
   			 	try { fwriteStream.close(); } catch (IOException e) {}
   				/* disconnecting from the SMS*/
           ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
           // Taken after the disconnect, so the last interval and the total include the SMS
           // teardown.
           endtime=System.currentTimeMillis();
           // Timing is logged only when ISPACKTIMELOG is set and goes through the error log with
           // level 0 and code 0.
           if(CImageServer.ISPACKTIMELOG)
   			{
				// DocOffset here has been advanced only by full chunks. Starting from 0 with
				// ReadSize 1500000, it prints 1269760. Six tab-separated phase durations follow,
				// then the total.
				String TimeMessage="Time taken for DocOffset: "+ 
											DocOffset + " and VolBlockId: " +
											RemoteVolBlockId + " in " + 
           OrgAppName+"\t\t"
  												+ (time2-time1) + "\t"
  												+ (time3-time2) + "\t"
  												+ (time4-time3) + "\t"
  												+ (time5-time4) + "\t"
  												+ (time6-time5) + "\t" 												
  												+ (endtime-time6) + "\t" 
  												+ "Total Time :: " + (endtime-time1) ;
  				CPISGeneral.ErrorLog_MT(0,0,OrgAppName, TimeMessage,false,null);
   			}
   			if(CImageServer.DebugLog.isDebugEnabled())
				 				CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before returning from ISGetRemoteDocInFile_MT:\r\n"
                             												+"\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
                             												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+
                             												"</DocIndex>");
   		}catch(Exception e)
   		{
			// Any Exception that reaches this point is reported with the fixed code -1000 and the
			// original message.
			int JtsCode=-1000;		
   			CPISGeneral.ErrorLog_MT(JtsCode,JtsCode,OrgAppName+"/Exception",e.getMessage(),false,null,e);
   			message = OrgAppName+"/Exception : "+e.getMessage();
   			// hRemoteSMS is assigned before the try, so this check always passes and a disconnect
   			// is always attempted.
   			if(hRemoteSMS != null)
   			ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);	
   			throw new JPISException(JtsCode,message); 							
   		}catch(Error er)
   		{
   				// Errors not handled earlier, such as an OutOfMemoryError from a buffer
   				// allocation, are also turned into a JPISException with code -1000.
   				int JtsCode=-1000;		
   				CPISGeneral.ErrorLog_MT(JtsCode,JtsCode,OrgAppName+"/Error",er.getMessage(),false,null,er); 
   				message = OrgAppName+"/Error : "+er.getMessage();
   			if(hRemoteSMS != null)
   				ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);				    			
   				throw new JPISException(JtsCode,message);
   		}
   }


}
