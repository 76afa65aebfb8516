/*
 * Rewrites the header at the start of an image volume block file and compacts such files, using
 * either an SMS requester or S3 object storage. Both static methods first turn the volume, block
 * and site ids plus a version string into an image file name through CPISGeneral. They then split
 * the block path into an SMS label and a directory, and join the directory and file name into a
 * full path. The replicate-type change reads a fixed-size header, decodes it into a
 * JPISRecoverVolBlock, sets one field, encodes it again and writes it back to the same place.
 * Compaction copies the header, then the documents still inside the source file, merged into
 * contiguous runs, into a temp file beside the source. Every failure is logged through
 * CPISGeneral.ErrorLog_MT before a JPISException is thrown, and the outer handlers of both methods
 * log again and rethrow with code -1000.
 */
package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverVolBlock;

import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBISDoc;
import Jdts.DataObject.JPDBInteger;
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

 /** This is CPISIOInterface class, it handles image I/O with SMS 
*/


public class CPISIOInterface implements JPISErrors, JPISConstants,  
                                        SMSfOpenMode
{
    
    //----------------------------------------------------------------------
    //  Function    :   ISChangeReplicateType_MT
    //
    //  Description :   Changes the replicate type stored in the volume block header
    //
    //  Parameters  :
    //       short         VolumeId
    //       int           VolBlockId
    //       short         SiteId
    //       String        *VolBlockPath
    //       String        *SiteAddress
    //       short         PortId
    //       char          NewReplicateType
    //       short         SMSType   
    //       String        *Version
    //      
     
    
    protected static void ISChangeReplicateType_MT(short VolumeId, int VolBlockId,
                                             short SiteId, String VolBlockPath,
                                             String SiteAddress, short PortId,
                                             char NewReplicateType, CSMSRqstr handleToSMS, 
                                             String Version,String CabinetName,
                                             short SMSType, JtsImgSrvr JtsIsrvr)throws JPISException    
    {
    	String message = null;
        
        // Filled by BuildImageFileName; the old-volume and disk ids are passed as 0 here, while
        // compaction forwards its own values.
        JPDBString ImgFileName = new JPDBString();
        try{
			// A false return stops the call with -6001 before any storage is touched.
			if(!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, SiteId, (short)0, (short)0, Version, ImgFileName ))
			{
			    int  JtsCode = -6001;
				CPISGeneral.ErrorLog_MT (3, JtsCode,
				            	    "ISChangeReplicateType_MT",
				            	    "Conversion failed while building Image File name",
				            	    false,
				            	    null);
		        message = "ISChangeReplicateType_MT: Conversion failed while building Image File name";
				throw new JPISException (JtsCode,message);
		  	}
		  	
		  	JPDBString SMSLabel  = new JPDBString();
		  	JPDBString SMSFilePath = new JPDBString();
		  	// Splits VolBlockPath into the label, kept in SMSLabel, and the directory, kept in
		  	// SMSFilePath; any non-zero status is reported as an invalid label length.
		  	int Stat = CPISGeneral.ProcessSMSPath (VolBlockPath, SMSLabel, SMSFilePath);

		  	if (Stat != 0)
		  	{
		  		int  JtsCode = -6001;
				CPISGeneral.ErrorLog_MT (3, JtsCode,
				            	    "ISChangeReplicateType_MT",
				            	    "Invalid SMS label length",
				            	    false,
				            	    null);

				message = "ISChangeReplicateType_MT: Invalid SMS label length";
				throw new JPISException (JtsCode,message);
		  	}
            
        	// Header size in bytes depends on the version: 112 for "3.0" and 433 for "3.5" or
        	// "4.0", with surrounding spaces ignored by trim(). Any other version leaves 0, and
        	// "2.0" skips the read and write below entirely.
        	short VolBlockHeader=0;			  	
            if(Version.trim().equals("3.0"))
                VolBlockHeader=112;
            else if(Version.trim().equals("3.5") || Version.trim().equals("4.0"))
                VolBlockHeader=433;
				  	
		  	// SMSFilePath now holds the directory plus the image file name, used as the SMS file
		  	// path and inside the S3 key.
		  	SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
		  	
		  	// Type 2 goes to S3 object storage, type 3 changes nothing, and every other type goes
		  	// through the SMS requester.
		  	if(SMSType == 2){
		  		
		  		String smsName = null;
		  		String folderName = null;
		  		// The label is split at its first colon into bucket and folder, e.g. "bkt:vol/a"
		  		// gives bucket "bkt" and folder "vol/a"; without a colon the folder is empty, so
		  		// keys begin with "/".
		  		int pos = SMSLabel.value.indexOf(":", 0);
		  		if (pos == -1)
		  		{
		  			smsName = SMSLabel.value;
		  			folderName="";
		  		}
		  		else
		  		{ 
		  			smsName = SMSLabel.value.substring(0, pos);
		  			folderName = SMSLabel.value.substring(pos + 1);
		  		}
		  		
		  		if(!Version.trim().equals("2.0"))
            	{	
            		
            		// The key's file part joins the cabinet, the full path and a fixed 0 with
            		// underscores, e.g. cabinet "C1" and path "P" give "C1_P_0"; the same name is
            		// used for the download, the upload and the local cache file.
            		String strFileName=new StringBuilder(CabinetName).append("_")
        			.append(SMSFilePath.value).append("_").append(0).toString();
        			
            		AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName,SiteId,JtsIsrvr);
            		
            		byte outData[];
            		InputStream instream = null;
            		// Fetched outside the inner try, so an S3 failure here reaches the outer catch
            		// and is reported as -1000 rather than the SMS-type code.
            		S3Object object = objS3.getObject(smsName, folderName+"/"+strFileName);
            		
            		try{
            		
            			instream = object.getObjectContent();
            			
            			// Only the header bytes are read from the object's stream; the rest of the
            			// object is not consumed.
            			outData = new byte[VolBlockHeader];
            			
            			int	offset 				= 0;
            			int nBytesRead 			= 0;        		
                		int nBytesToBeRead 		= VolBlockHeader;
                		
                		// A stream read may return fewer bytes than asked, so this loops until the
                		// header is full; e.g. for 433 bytes, a first read of 400 leaves 33 for
                		// the next one. At end of stream it stops early and the unread tail of
                		// outData stays zero.
                		while (nBytesToBeRead > 0)
                		{
                			nBytesRead = instream.read(outData, offset, nBytesToBeRead);
                			
                			if (nBytesRead > 0)
                				offset += nBytesRead;
                			else
                				break;
                			nBytesToBeRead -= nBytesRead;
                		}
            		} catch (IOException e) {
            			CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012, "ISChangeReplicateType_MT/Amazon S3 or HCP",
        	        			" IOException occured while fetching recovery info : " + e.getMessage(),
        	        				false,
        	        				null,
        	        				e);
            			 message = "ISChangeReplicateType_MT/Amazon S3 or HCP : IOException occured while fetching recovery info : " + e.getMessage();
            			throw new JPISException (-6012, message);
            		} catch (AmazonServiceException e) {
            			CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),
        					    getSMSTypeErrorCode(SMSType), 
        	        			"ISChangeReplicateType_MT/Amazon S3 or HCP",
        	        			" AmazonServiceException occured while fetching recovery info : " + e.getMessage(),
        	        				false,
        	        				null,
        	        				e);
            			message = "ISChangeReplicateType_MT/Amazon S3 or HCP : AmazonServiceException occured while fetching recovery info : " + e.getMessage();
            			throw new JPISException (getSMSTypeErrorCode(SMSType), message);
            		} catch (AmazonClientException e) {
            			CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),
        					    getSMSTypeErrorCode(SMSType), 
        	        			"ISChangeReplicateType_MT/Amazon S3 or HCP",
        	        			" AmazonClientException occured while fetching recovery info : " + e.getMessage(),
        	        				false,
        	        				null,
        	        				e);
            			message = "ISChangeReplicateType_MT/Amazon S3 or HCP : AmazonClientException occured while fetching recovery info : " + e.getMessage();
            			throw new JPISException (getSMSTypeErrorCode(SMSType), message);
            		}finally {
            			if(instream!=null) 
            				instream.close();
            		}
            		
		  			JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
		  			
		  			try
					{
						// Decoding depends on Version, which must agree with the header size
						// chosen above.
						CPISGeneral.ConvertByteArrayToVolBlockInfo(outData, VolBlkInfo, Version);
					}catch (IOException e){
						CPISGeneral.ErrorLog_MT(3,-6012, 
   		    					"ISChangeReplicateType_MT/ConvertByteArrayToVolBlockInfo", 
   		    					"Exception occured while preparing VolBlock info " + e.getMessage(),
   		    					false,
   		    					null,
   		    					e);
						message = "ISChangeReplicateType_MT/ConvertByteArrayToVolBlockInfo: Exception occured while preparing VolBlock info " + e.getMessage();
						throw new JPISException (-6012,message);
 	   				}
            
		  			// Only the replicate type changes; every other decoded field is encoded back
		  			// as it was read.
		  			VolBlkInfo.m_cReplicateType = NewReplicateType;
            
		  			byte inData[];
		  			
		  			try
					{
       					inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo,
							Version);

						// The encoded header must be exactly as long as the one read, so its size
						// stays fixed; any other length throws -6001.
						if (Array.getLength(inData) != VolBlockHeader)
						{
							CPISGeneral.ErrorLog_MT(3,-6001, 
   		    						"ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray", 
   		    						"Recovery info data not build properly",
   		    						false,
   		    						null);
  		    				message = "ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly";
  		    				throw new JPISException (-6001,message);
  		    			}
		   			} catch (IOException ISExcep)
   	   				{
   	    				CPISGeneral.ErrorLog_MT(3,-6012, 
   		    					"ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray", 
   		    					"Exception occured while preparing recovery info data " + ISExcep.getMessage(),
   		    					false,
   		    					null,
   		    					ISExcep);
   		    			message = "ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray : Exception occured while preparing recovery info data " + ISExcep.getMessage();
   		    			throw new JPISException (-6012, message);
   	    			}
            
   	    			// The header is staged in a file under CImageServer.CacheDir with the key's
   	    			// file name, because putObject is given a File. The finally below closes the
   	    			// stream and deletes this file whether the upload worked or not.
   	    			File hFile= new File(CImageServer.CacheDir ,strFileName);
   	    			FileOutputStream fio = null;
   	    			try{
   	    				fio = new FileOutputStream(hFile);
   	    				fio.write(inData);
   	    				fio.flush();
   	    				// Uploads to the same bucket and key the header was read from.
   	    				objS3.putObject(smsName, folderName+"/"+strFileName, hFile);
   	    			}catch(FileNotFoundException e){
   	    				// Must stay ahead of the IOException catch because it is a subclass; it
   	    				// logs -6004 but throws the SMS-type code.
   	    				CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6004, "ISChangeReplicateType_MT/Amazon S3 or HCP",
   	    	    			"Exception occured while writing recovery info : " + e.getMessage(),
   	    	    				false,
   	    	    				null,
   	    	    				e);
   	    				message = "ISChangeReplicateType_MT/Amazon S3 or HCP : Exception occured while writing recovery info : " + e.getMessage();
   	    				throw new JPISException (getSMSTypeErrorCode(SMSType), message);
   	    			}catch(IOException e){
   	    				CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012, "ISChangeReplicateType_MT/Amazon S3 or HCP",
   	    					" IOException occured while writing recovery info : " + e.getMessage(),
   	    	    				false,
   	    	    				null,
   	    	    				e);
   	    				message = "ISChangeReplicateType_MT/Amazon S3 or HCP : IOException occured while writing recovery info : " + e.getMessage();
   	    				throw new JPISException (-6012, message);
      				} catch (AmazonServiceException e) {
            			CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),
        					    getSMSTypeErrorCode(SMSType), 
        	        			"ISChangeReplicateType_MT/Amazon S3 or HCP",
        	        			" AmazonServiceException occured while writing recovery info : " + e.getMessage(),
        	        				false,
        	        				null,
        	        				e);
            			message = "ISChangeReplicateType_MT/Amazon S3 or HCP : AmazonServiceException occured while writing recovery info : " + e.getMessage();
            			throw new JPISException (getSMSTypeErrorCode(SMSType),message);
            		} catch (AmazonClientException e) {
            			CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),
        					    getSMSTypeErrorCode(SMSType), 
        	        			"ISChangeReplicateType_MT/Amazon S3 or HCP",
        	        			" AmazonClientException occured while writing recovery info : " + e.getMessage(),
        	        				false,
        	        				null,
        	        				e);
            			message = "ISChangeReplicateType_MT/Amazon S3 or HCP : AmazonClientException occured while writing recovery info : " + e.getMessage();
            			throw new JPISException (getSMSTypeErrorCode(SMSType), message);
            		}finally {
                		if(fio!=null) fio.close();
                		if ( hFile.exists() )
                			hFile.delete();
                	}
            	}//end if
            }//end if SMSType 2
            
            else if(SMSType == 3) {
            	/* Nothing is done for this SMS type */
            }
            else{
		  	
		  	// Set to read VolBlockHeader bytes from offset 0 of the image file, that is, the
		  	// header only.
		  	CSMSFileStruct SMSFile = new CSMSFileStruct();
		  	SMSFile.SetAllAttributes (SMSFilePath.value, SMSLabel.value,
			  	                      196609,
			  	                      0, VolBlockHeader);
            
		  	if(!Version.trim().equals("2.0"))
		  	{
		  		byte outData[] = new byte[VolBlockHeader];
               
		  		// A non-zero status from the requester becomes both the logged and the thrown
		  		// code, with its m_errStr as the text.
		  		int SMSStat = handleToSMS.ReadFile(SMSFile, outData);
               
		  		if( SMSStat != 0)
                {
		  			CPISGeneral.ErrorLog_MT (1, SMSStat,
                                          "ISChangeReplicateType_MT/ReadFile",
                                          handleToSMS.m_errStr, false,null);
		  			throw new JPISException (SMSStat,"ISChangeReplicateType_MT/ReadFile" + ": " +handleToSMS.m_errStr);
                }  
               
		  		// Same decode, change and encode steps as the S3 branch, but reading and writing
		  		// go through the requester.
		  		JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
                
		  		try
		  		{
		  			CPISGeneral.ConvertByteArrayToVolBlockInfo(outData, VolBlkInfo,
						Version);
		  		} catch (IOException e) {
		  			CPISGeneral.ErrorLog_MT(3,-6012, 
    		    					"ISChangeReplicateType_MT/ConvertByteArrayToVolBlockInfo", 
    		    					"Exception occured while preparing VolBlock info " + e.getMessage(),
    		    					false,
    		    					null,
    		    					e);		
		  			message = "ISChangeReplicateType_MT/ConvertByteArrayToVolBlockInfo: Exception occured while preparing VolBlock info " + e.getMessage();
		  			throw new JPISException (-6012,message);
		  		}
		  		          
		  		VolBlkInfo.m_cReplicateType = NewReplicateType;
                
		  		// Same path, offset 0 and size as the read, but with a different mode value, so
		  		// the write covers exactly the header just read.
		  		SMSFile.SetAllAttributes (SMSFilePath.value, SMSLabel.value,
			  	                      196610,
			  	                      0, VolBlockHeader);
                
		  		byte inData[];
                
		  		try
		  		{
		  			inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo, Version);
               
		  			if (Array.getLength(inData) != VolBlockHeader)
		  			{
		  				CPISGeneral.ErrorLog_MT(3,-6001, 
	    		    					"ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray", 
	    		    					"Recovery info data not build properly",
	    		    					false,
	    		    					null);		
		  				message="ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly";
		  				throw new JPISException (-6001,"ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly");
		  			}
		  		} catch (IOException ISExcep){
		  			CPISGeneral.ErrorLog_MT(3,-6012, 
    		    					"ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray", 
    		    					"Exception occured while preparing recovery info data " + ISExcep.getMessage(),
    		    					false,
    		    					null,
    		    					ISExcep);
		  			message = "ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray : Exception occured while preparing recovery info data " + ISExcep.getMessage();
		  			throw new JPISException (-6012,message);
		  		}
               
		  		// The status is handled like the read's, with the requester's m_errStr added to
		  		// the thrown message.
		  		SMSStat = handleToSMS.WriteFile(SMSFile, inData);
               
		  		if( SMSStat != 0){
		  			CPISGeneral.ErrorLog_MT (1, SMSStat,
                                          "ISChangeReplicateType_MT/WriteFile",
                                          handleToSMS.m_errStr, false,null);
		  			throw new JPISException (SMSStat, "ISChangeReplicateType_MT/WriteFile : " +handleToSMS.m_errStr);
                } 
            	}//End of version check
            }//end else
			
        } catch (Exception e) {
			int  JtsCode = -1000;
			CPISGeneral.ErrorLog_MT (-1000, JtsCode,
			            	             "ISChangeReplicateType_MT/Exception",
			            	             e.getMessage(),
			            	             false,null,
			            	             e);
   			message = "ISChangeReplicateType_MT/Exception : " + e.getMessage(); 
			throw new JPISException (JtsCode,message);
		} catch (Error er) {
			int  JtsCode = -1000;
			CPISGeneral.ErrorLog_MT (-1000, JtsCode,
			            	             "ISChangeReplicateType_MT/Error",
			            	             er.getMessage(),
			            	             false,null,
			            	             er);
   			message = "ISChangeReplicateType_MT/Error : " + er.getMessage(); 
			throw new JPISException (JtsCode,message);
		}
    } //end of change replicate type

	
    //----------------------------------------------------------------------
    //  Function    :   ISCompactVolumeBlock_MT
    //
    //  Description :   This procedure compacts Volblock after Delete Doc
    //
    //  Parameters  :
    //
    //       short            VolumeId
    //       short            SiteId
    //       int              VolBlockId
    //       String           *VolBlockPath
    //       JPDBISDoc[]      *DocList
    //       CSMSRqstr        handleToSMS
    //       JPDBString       ImgFileName
    //       JPDBString       SMSLabel
    //       JPDBString       SMSPath
    //       short            DocHeader
    //       short            VolBlockHeader
    //       short            OldVolumeId
    //       short            DiskId
    //       String           Version
    //      
    
    protected static void ISCompactVolumeBlock_MT (short        VolumeId,
                                             short        SiteId,
                                             int          VolBlockId,
                                             String       VolBlockPath,
                                             JPDBISDoc[]  DocList,
    										 CSMSRqstr    handleToSMS,
                                             JPDBString   ImgFileName,
                                             JPDBString   SMSLabel,
                                             JPDBString   SMSPath,
                                             short        DocHeader,
                                             short        VolBlockHeader,
                                             short        OldVolumeId,
                                             short        DiskId,
                                             String       Version)throws JPISException
    {
        
		// Becomes true once the final document has been copied as part of a run, so it is neither
		// copied twice nor flushed again.
		boolean lastDoc = false; 
		String message = null;
        
        try{
			// Unlike the replicate change, OldVolumeId and DiskId feed into the name. ImgFileName,
			// SMSLabel and SMSPath are output parameters that the caller receives filled.
			if(!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, SiteId, OldVolumeId, DiskId, Version, ImgFileName ))
			{
			    int  JtsCode = -6001;
				CPISGeneral.ErrorLog_MT (3, JtsCode,
				            	    "ISCompactVolumeBlock_MT/BuildImageFileName",
				            	    "Conversion failed while building Image File Name",
				            	    false,
				            	    null);
				message = "ISCompactVolumeBlock_MT/BuildImageFileName : Conversion failed while building Image File Name";
				throw new JPISException (JtsCode,message);
		  	}
		  	JPDBString SMSFilePath = new JPDBString();
		  	int Stat = CPISGeneral.ProcessSMSPath (VolBlockPath, SMSLabel, SMSFilePath);
		  	if (Stat != 0)
		  	{
		  		int  JtsCode = -6001;
				CPISGeneral.ErrorLog_MT (3, JtsCode,
				            	    "ISCompactVolumeBlock_MT/ProcessSMSPath",
				            	    "Invalid SMS label length",
				            	    false,
				            	    null);
					message = "ISCompactVolumeBlock_MT/ProcessSMSPath : Invalid SMS label length";
				throw new JPISException (JtsCode,message);
		  	}
            
		  	// SMSPath receives only the directory, before the image name is appended;
		  	// TempImgFilePath starts from the same directory.
		  	SMSPath.value= new String(SMSFilePath.value);
		  	JPDBString TempImgFilePath = new JPDBString();
		  	TempImgFilePath.value= new String(SMSFilePath.value);
		  	//append image file for full path
		  	SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
		  	String TempFileName = new String(ImgFileName.value);
		  	// The temp name is the image name with its first two characters replaced by 'T', e.g.
		  	// "AB123" becomes "TT123", so it sits beside the source under a distinct name. The
		  	// name needs at least two characters.
		  	char arrImgFile[] = TempFileName.toCharArray();
		  	arrImgFile[0]='T';
		  	arrImgFile[1]='T';
		  	TempFileName = new String(arrImgFile);
		  	TempImgFilePath.value = TempImgFilePath.value.concat(TempFileName);
			CSMSFileStruct SMSSrcImgFile= new CSMSFileStruct();
    		CSMSFileStruct SMSDestImgFile= new CSMSFileStruct(); 
    		// Write position in the temp file; documents are placed right after the copied header.
    		int OffsetInDest = 0;
    		// The source is set up to be read and the temp file to be written, each for
    		// VolBlockHeader bytes at offset 0; the two use different mode values.
    		SMSSrcImgFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value, 196609, 0, VolBlockHeader);
    		SMSDestImgFile.SetAllAttributes(TempImgFilePath.value, SMSLabel.value, 131074, OffsetInDest, VolBlockHeader);
    		JPDBInteger ImgFileSize = new JPDBInteger();
    		// The source size bounds the copy: a document counts only if its offset plus its size
    		// plus DocHeader fits within it.
    		int SMSStat = handleToSMS.GetFileSize(SMSSrcImgFile, ImgFileSize);    		
    		if ( SMSStat != 0)
    	 	{
    	 	 		CPISGeneral.ErrorLog_MT (1, SMSStat, 
    	 	 	 		                     "ISCompactVolumeBlock_MT/GetFileSize", 
    	 	 	 		                     handleToSMS.m_errStr, false,null);
									message	= "ISCompactVolumeBlock_MT/GetFileSize : " + handleToSMS.m_errStr;
									throw new JPISException (SMSStat,message);
    	 	 }  
			//read the volume block header of the source file
			byte outData[] = new byte[VolBlockHeader];
			// The header is copied unchanged from the source to the start of the temp file.
			SMSStat = handleToSMS.ReadFile(SMSSrcImgFile, outData);
			if(SMSStat != 0)
			{
			    CPISGeneral.ErrorLog_MT (1, SMSStat, "ISCompactVolumeBlock_MT/ReadFile", handleToSMS.m_errStr, false,null);
				message = "ISCompactVolumeBlock_MT/ReadFile : " + handleToSMS.m_errStr;
				throw new JPISException (SMSStat, message);
			}
			//write the header into the temp file
			SMSStat = handleToSMS.WriteFile(SMSDestImgFile, outData);
			if ( SMSStat != 0 )
			{
			    CPISGeneral.ErrorLog_MT (1, SMSStat, "ISCompactVolumeBlock_MT/WriteFile", handleToSMS.m_errStr, false,null);
									message = "ISCompactVolumeBlock_MT/WriteFile : " +  handleToSMS.m_errStr;
									throw new JPISException (SMSStat, message);
			}
			// From here on, documents are appended after the header, e.g. with a 433-byte header
			// the first run lands at offset 433.
			OffsetInDest += VolBlockHeader;
			// Modes are switched for the chunk copies, and offsets and sizes are set per run
			// below.
			SMSSrcImgFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value, 196609);
			SMSDestImgFile.SetFileAttributes(TempImgFilePath.value,SMSLabel.value, 196610);
			// With an empty list the loop never runs, and the temp file holds only the header.
			int NoOfDocsInBlock = Array.getLength(DocList);
    		
    		int baseDocIndex = 0;
    		int WriteSize = 0;
			int i = 0;
			// contiguous docs are gathered into one chunk and copied together
			while ( i < NoOfDocsInBlock )
			{
				// Worked case with DocHeader 10 and docs at 433 size 90, 533 size 40 and 700 size
				// 50. Docs 0 and 1 touch (433+100=533), so WriteSize grows to 150. Doc 2 breaks
				// the run, so 150 bytes go from 433 to 433, then doc 2's 60 bytes go from 700 to
				// 583.
				if ( DocList[i].m_nVolBlockOffset + DocList[i].m_nDocSize + DocHeader <= ImgFileSize.value )
				{
					// A document extends the run only when it starts where the run ends. The first
					// document always does, since WriteSize starts at 0. Only neighbours in
					// DocList order can merge, so the list order decides the runs.
					if ( DocList[i].m_nVolBlockOffset == ( DocList[baseDocIndex].m_nVolBlockOffset + WriteSize ) )
					{
						WriteSize += ( DocList[i].m_nDocSize + DocHeader );
						// When the last document joins the run, lastDoc is set and control falls
						// through so the whole run is copied now.
						if ( i == NoOfDocsInBlock - 1 )
						{
							lastDoc = true;
						}
						else
						{
							i++;
							continue;
						}
					}
					// Copies the current run from its source offset to the next free place in the
					// temp file, dropping any gaps between runs.
					SMSSrcImgFile.m_nOffset = DocList[baseDocIndex].m_nVolBlockOffset ;
					SMSSrcImgFile.m_nSize = WriteSize;
					SMSDestImgFile.m_nSize = WriteSize ;
					SMSDestImgFile.m_nOffset = OffsetInDest;
					SMSStat = handleToSMS.CopyFileChunk(SMSSrcImgFile, SMSDestImgFile);
					if( SMSStat != 0)
					{						
						CPISGeneral.ErrorLog_MT (1, SMSStat, "ISCompactVolumeBlock_MT/CopyFileChunk", handleToSMS.m_errStr, false,null);
						message = "ISCompactVolumeBlock_MT/CopyFileChunk : " + handleToSMS.m_errStr;
						throw new JPISException (SMSStat, message);
					}
                
					OffsetInDest += WriteSize; 
					// Document i starts a new run because it did not touch the previous one. If it
					// was the last document and already copied, the check below is false and i++
					// ends the loop.
					WriteSize = DocList[i].m_nDocSize + DocHeader;
					baseDocIndex = i;
                
					// A new run holding only the last document is copied at once, since the loop
					// ends right after.
					if ( i == NoOfDocsInBlock - 1 && !lastDoc )
					{
						SMSSrcImgFile.m_nOffset = DocList[baseDocIndex].m_nVolBlockOffset ;
						SMSSrcImgFile.m_nSize = WriteSize;
						SMSDestImgFile.m_nSize = WriteSize ;
						SMSDestImgFile.m_nOffset = OffsetInDest;
						SMSStat = handleToSMS.CopyFileChunk(SMSSrcImgFile, SMSDestImgFile);
						if( SMSStat != 0)
						{						
							CPISGeneral.ErrorLog_MT (1, SMSStat, "ISCompactVolumeBlock_MT/CopyFileChunk", handleToSMS.m_errStr, false,null);
							message = "ISCompactVolumeBlock_MT/CopyFileChunk : " + handleToSMS.m_errStr;
							throw new JPISException (SMSStat, message);
						}    
						lastDoc = true;
					}
					i++;
				}//end of doc size check
				else
				{
					// A document past the end of the source ends compaction, and any documents
					// after it are never checked. If the last run was already copied, nothing is
					// left to do.
					if ( lastDoc)
						break;
					// Otherwise the pending run is flushed before stopping; if no document had
					// been accepted yet, WriteSize is 0 and the copy has zero size.
					SMSSrcImgFile.m_nOffset = DocList[baseDocIndex].m_nVolBlockOffset ;
					SMSSrcImgFile.m_nSize = WriteSize;
					SMSDestImgFile.m_nSize = WriteSize ;
					SMSDestImgFile.m_nOffset = OffsetInDest;
					SMSStat = handleToSMS.CopyFileChunk(SMSSrcImgFile, SMSDestImgFile);
					if( SMSStat != 0)
					{						
						CPISGeneral.ErrorLog_MT (1, SMSStat, "ISCompactVolumeBlock_MT/CopyFileChunk", handleToSMS.m_errStr, false,null);
						message = "ISCompactVolumeBlock_MT/CopyFileChunk : " + handleToSMS.m_errStr;
						throw new JPISException (SMSStat, message);
					} 
					break;
				}                        
			}//end while
		}catch (Exception e) {
			// As in the replicate change, everything that escapes is logged again and rethrown
			// with -1000; whatever was already written to the temp file is left in place.
			int  JtsCode = -1000;
			CPISGeneral.ErrorLog_MT (-1000, JtsCode,
			            	             "ISCompactVolumeBlock_MT/Exception",
			            	             e.getMessage(),
			            	             false,null,
			            	             e);
   			message = "ISCompactVolumeBlock_MT/Exception : " + e.getMessage(); 
			throw new JPISException (JtsCode,message);
		} catch (Error er) {
			int  JtsCode = -1000;
			CPISGeneral.ErrorLog_MT (-1000, JtsCode,
			            	             "ISCompactVolumeBlock_MT/Error",
			            	             er.getMessage(),
			            	             false,null,
			            	             er);
   			message = "ISCompactVolumeBlock_MT/Error : " + er.getMessage(); 
			throw new JPISException (JtsCode,message);
		}        
		
  	} //end of compact volblock
      
}//End of class
