/*
 * Writes a new volume's recovery-information block to where the volume is stored, as part of
 * creating the volume. The single method builds the image file name and splits the volume's
 * default SMS path into a label and a file path. It then converts the recovery block to bytes for
 * the given version and sends them to one of two places. One is a remote SMS server over a
 * CSMSRqstr connection. The other is Amazon S3 or HCP, through a temporary file in the
 * image-server cache directory. Every failure is logged through CPISGeneral.ErrorLog_MT and raised
 * as a JPISException with a negative code.
 */
package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverVolBlock;
import ISPack.hcp.HCPClient;
import ISPack.hcp.HCPException;

import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;

/**
 * Used only through its static method; ISCreateVolume_MT is protected, so callers must be in the
 * ISPack package or in a subclass.
 */
public class CPISIOInterface implements JPISErrors, JPISConstants, SMSfOpenMode {
       /*-----------------------------------------
                  FUNCTION : ISCreateVolume_MT
        ------------------------------------------
        [PURPOSE]
       		Creates the volume at the remote hosting site or on Amazon s3 or HCP
       [ARGUMENTS]
       	This function takes the following parameters :
       	(i) 	NewVolumeId :   		ID of the volume that is to be created
       	(ii) 	HomeAdd	: 				IP address of the hosting site
       	(iii) 	HomePort : 				Port no. of the hosting site
       	(iv) 	VolBlockInfo :  		Volume recovery information
       	(v) 	Version :   			Version required to convert the recovery information
       									to byte array
       	(vi) 	CabinetName :			Name of the cabinet
       	(vii) 	SMSType	:				SMS type - 2 for Amazon S3, 3 for HCP, otherwise remote SMS
       	(viii) 	JtsIsrvr :				Module of JtsImgSrvr class
       ------------------------------------------*/
	protected static void ISCreateVolume_MT(JPISRecoverVolBlock VolBlockInfo
	                                    	,short NewVolumeId
	                                    	,String HomeAdd
	                                    	,short HomePort
	                                    	,String Version
	                                    	,String CabinetName
	                                    	,short  SMSType
	                                    	,JtsImgSrvr JtsIsrvr) throws JPISException
	{    
	     // hRemote stays null unless the remote-SMS branch is taken; the outer handlers test it to
	     // decide whether a disconnect is needed.
	     CSMSRqstr hRemote = null ;
		 String  message = null;
		 
		 // Filled in by BuildImageFileName as an out parameter; its value is later appended to the
		 // SMS file path.
		 JPDBString 	ImgFileName = new JPDBString();
		 
		 try 
		 {
		     
		     // The name is built from the new volume id and the home site, with zero for the other
		     // numeric parts; a false return stops creation with -6001 before anything is written.
		     if(!CPISGeneral.BuildImageFileName((short)(NewVolumeId),(short)0,VolBlockInfo.m_sHomeSite,(short)0,(short)0,Version,ImgFileName))
		     {
			   	CPISGeneral.ErrorLog_MT(3, -6001 , "ISCreateVolume_MT/BuildImageFileName", "Conversion failed while building Image File Name", false , null);
				message = "ISCreateVolume_MT/BuildImageFileName : Conversion failed while building Image File Name";
				throw new JPISException(-6001 , message);  
		     }
			   
			//Process the given SMS path    
		
			int Stat ;
			JPDBString SMSLabel =  new JPDBString() ;
			JPDBString SMSFilePath = new JPDBString();
			// Splits the default volume path into SMSLabel and SMSFilePath; any nonzero status is
			// reported as an invalid label length.
			Stat = CPISGeneral.ProcessSMSPath(VolBlockInfo.m_strDefVolumePath ,  SMSLabel ,  SMSFilePath) ;
			if(Stat != 0)
			{
		   		CPISGeneral.ErrorLog_MT(3, -6001 , "ISCreateVolume_MT/ProcessSMSPath", "Invalid SMS label length", false , null);
		    	message = "ISCreateVolume_MT/ProcessSMSPath : Invalid SMS label length";
		    	throw new JPISException(-6001 , message); 
			}
			
			// The directory part plus the image file name becomes the path under which the
			// recovery block is stored.
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
			     
			// Size of the recovery info block depends on the version
			short VolBlockHeader ; 
		
			// Sets the expected block length: version 3.0 needs 112 bytes, 3.5 and 4.0 need 433,
			// and 2.0 or any other version uses 0. trim() lets a version padded with spaces still
			// match.
			if(Version.trim().equals("3.0")) {
			 VolBlockHeader = 112;
			}
			else if(Version.trim().equals("3.5") || Version.trim().equals("4.0"))  {
				VolBlockHeader = 	433 ;
			
			}
			else if(Version.trim().equals("2.0")) {
				VolBlockHeader = 0;
			}
			else {
				VolBlockHeader = 0;
			}  // if else ends
			
			// Version 2.0 converts and writes nothing. Any other unrecognised version still
			// converts, and must then yield an empty array to pass the length check.
			if(!Version.trim().equals("2.0")) {
			// Build Recovery info for Remotesite, 
				byte   inData[] ;
		    	try {
		    		
		    		inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlockInfo,Version);
		        	
		        	// Rejects a block whose size differs from what the version expects; for
		        	// example, 432 bytes for version 4.0 fails with -6001.
		        	if(Array.getLength(inData) != VolBlockHeader)
		        	{
		        		CPISGeneral.ErrorLog_MT(3, -6001 , "ISCreateVolume_MT/ConvertVolBlockInfoToByteArray", "Recovery info data not build properly", false , null);
		    	    	message = "ISCreateVolume_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly ";
		    	    	throw new JPISException(-6001 , message);    
		        	}
		    		
	    		}catch(IOException ISExcep)
		    	{
		    		CPISGeneral.ErrorLog_MT(3, -6012 , "ISCreateVolume_MT/ConvertVolBlockInfoToByteArray", "Exception occured while building recovery info "+ISExcep.getMessage(), false , null, ISExcep );
		    		message = "ISCreateVolume_MT/ConvertVolBlockInfoToByteArray : Exception occured while building recovery info "+ISExcep.getMessage();
		    		throw new JPISException(-6012 , message);    
		    	} // catchend  
			 // Connect to corresponding remote site
			    		 
					if (SMSType != 2 && SMSType!=3) {
					 CSMSFileStruct  SMSImgFile = new CSMSFileStruct();
					 // The expected header length is passed with the file attributes, so the
					 // remote write is described by the same size the length check enforced.
					 SMSImgFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value, 65536, 0, VolBlockHeader);
					 hRemote = new CSMSRqstr();
					 // hRemote is assigned before connecting, so a failure during connect or write
					 // can still be disconnected by the outer handlers.
					 ISConnectToRemoteSMS_MT(hRemote,HomeAdd,HomePort,false,null);
					 int SMSStat = hRemote.WriteFile(SMSImgFile,inData);
			        	if(SMSStat != 0)
					    {
				    		// A nonzero write status is logged with the remote error text, the
				    		// session is closed, and the SMS status becomes the exception code.
				    		CPISGeneral.ErrorLog_MT(1, SMSStat , "ISCreateVolume_MT/WriteFile", hRemote.m_errStr, false , null);
					    	message = "ISCreateVolume_MT/WriteFile : "+hRemote.m_errStr ;
					    	ISDisconnectFromRemoteSMS_MT(hRemote,false,null);
					    	throw new JPISException(SMSStat ,message );    	
					    }
					    
					 // Disconnect from corresponding remote site
					ISDisconnectFromRemoteSMS_MT(hRemote,false,null);
				}else
				{
					
					  String smsName = null;
					  String folderName = null;
					  
					  // The label part before the first colon names the bucket or namespace and
					  // the rest names the folder. For example, "bucket:vols" gives smsName
					  // "bucket" and folderName "vols"; a label with no colon gives the whole
					  // label and an empty folder.
					  int pos = SMSLabel.value.indexOf(":", 0);
				  	  if(pos == -1)
				  	  {
				  		smsName = SMSLabel.value; 
				  		folderName = "";
				  	  }else
				  	  {
				  		smsName = SMSLabel.value.substring(0, pos);
				  		folderName = SMSLabel.value.substring(pos+1); 
				  	  }
					  
				  	  
					  int lWriteOffset = 0;
				  	  // Joins the cabinet, the full SMS file path and a write offset of 0; cabinet
				  	  // "Cab" with path "img1" gives "Cab_img1_0". The same name is used for the
				  	  // cache file and the uploaded object.
				  	  String strFileName = CabinetName + "_"  +
					 									  	SMSFilePath.value + "_"  +
					 									  	lWriteOffset;
					  
					  File hFile = new File(CImageServer.CacheDir , strFileName);
					  FileOutputStream fio  = null;
					  
					 
						 try
				       	  {
				       	  	 // The block goes to a local file first because both upload calls take
				       	  	 // a File; the flush makes sure all bytes are in it before upload.
				       	  	 fio = new FileOutputStream(hFile);
				       	  	 fio.write(inData);
				       	  	 fio.flush();
				       	  
					       	 if (SMSType == 2) {
					       		 AmazonS3 objS3 =  CImageServer.JPISGetAS3Object(CabinetName, VolBlockInfo.m_sHomeSite, JtsIsrvr);
					       		 // The S3 key is prefixed with the folder from the label, while
					       		 // the HCP call receives only the bare name.
					       		 objS3.putObject(smsName,folderName+"/"+strFileName, hFile);
					       	 }else {
					       		HCPClient hcpClient = CImageServer.JPISGetHCPClient(CabinetName, VolBlockInfo.m_sHomeSite, JtsIsrvr);
						        hcpClient.putObject(smsName,strFileName, hFile);
					       	 }	
				       	 
				       	    
				       	  }
				       	  catch(FileNotFoundException e)
				       	  {
				       		 // A cache file that cannot be opened is reported with the
				       		 // store-specific code from getSMSTypeErrorCode; a general IOException
				       		 // uses -6012.
				       		 CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType) ,-6004 , "ISCreateVolume_MT/Amazon S3 or HCP" , "Exception occured while writing recovery info : "+e.getMessage(), false , null,e);
				       	  	 message = "ISCreateVolume_MT/Amazon S3 or HCP : Exception occured while writing recovery info : "+e.getMessage();
						     throw new JPISException(getSMSTypeErrorCode(SMSType) , message); 
				       	  }catch(IOException e)
				       	  {
				       	     CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType) ,-6012 , "ISCreateVolume_MT/Amazon S3 or HCP" , " IOException occured while writing recovery info : "+e.getMessage(), false , null,e);
				       	  	 message = "ISCreateVolume_MT/Amazon S3 or HCP : IOException occured while writing recovery info : "+e.getMessage();
						       throw new JPISException(-6012 , message); 
				       	  }catch(AmazonServiceException e)
				       	  {
				       	     CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType) ,getSMSTypeErrorCode(SMSType) , "ISCreateVolume_MT/Amazon S3 or HCP" , " AmazonServiceException occured while writing recovery info : "+e.getMessage(), false , null,e);
				       	  	 message = "ISCreateVolume_MT/Amazon S3 or HCP : AmazonServiceException occured while writing recovery info : "+e.getMessage();
						     throw new JPISException(getSMSTypeErrorCode(SMSType) , message); 
				       	  }catch(AmazonClientException e)
				       	  {
				       	     CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType) ,getSMSTypeErrorCode(SMSType) , "ISCreateVolume_MT/Amazon S3 or HCP" , " AmazonClientException occured while writing recovery info : "+e.getMessage(), false , null,e);
				       	  	 message = "ISCreateVolume_MT/Amazon S3 or HCP : AmazonClientException occured while writing recovery info : "+e.getMessage();
						     throw new JPISException(getSMSTypeErrorCode(SMSType) , message); 
				       	  }
				       	  catch(HCPException e)
					       	  {
					       	     // HCP failures are logged with -6027 but thrown with the
					       	     // store-specific code.
					       	     CPISGeneral.ErrorLog_MT(-6027 ,-6027 , "ISCreateVolume_MT/HCP" , " HCPException occured while writing recovery info : "+e.getMessage(), false , null,e);
					       	  	 message = "ISCreateVolume_MT/HCP : HCPException occured while writing recovery info : "+e.getMessage();
							     throw new JPISException(getSMSTypeErrorCode(SMSType) , message); 
					       	  }
				       	  finally
				       	  {
				       		 // Runs whether the upload succeeded or failed: the stream is closed
				       		 // and the cache file deleted, so no local copy of the recovery block
				       		 // remains. An IOException from close reaches the outer handler.
				       		 if(fio!=null){
				       		  fio.close();
				       		 }
				       		 
				       		if(hFile.exists()){
				       		  hFile.delete();
				       		}
				       	  } 
				       	  
					}
				
			} // either sms conn to remote
			
			
		  }
		  catch (Exception e) 
		  {
		    	// Catches any Exception from the steps above, including the JPISException thrown
		    	// there. It logs the exception, disconnects an open remote session and rethrows
		    	// with code -1000.
		    	int JtsCode = -1000 ;
			   	CPISGeneral.ErrorLog_MT(-1000, JtsCode , "ISCreateVolume_MT/Exception", e.getMessage(), false , null,e);	
			   	message = "ISCreateVolume_MT/Exception : "+e.getMessage(); 

				if(hRemote != null ) {
				
					ISDisconnectFromRemoteSMS_MT(hRemote,false,null);
				}
				throw new JPISException(JtsCode,message);    	
		    }
		catch (Error er) 
		  {
		    	// Errors thrown by the JVM or libraries are handled the same way and also become a
		    	// JPISException with code -1000.
		    	int JtsCode = -1000 ;
	   			CPISGeneral.ErrorLog_MT(-1000, JtsCode , "ISCreateVolume_MT/Error", er.getMessage(), false , null,er);
			    message = "ISCreateVolume_MT/Error : "+er.getMessage();

				 if(hRemote != null )
				    ISDisconnectFromRemoteSMS_MT(hRemote,false,null);
				throw new JPISException(JtsCode,message);    	
		    }
	}// end function
	
}
