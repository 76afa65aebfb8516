/*
 * Rewrites one field in the fixed-length header at the start of a volume block's image file:
 * either the volume name or the volume block size. Both methods follow the same path. They build
 * the image file name from the volume, block and site ids, split the block path into a label and a
 * directory, and read a header whose length depends on the version. They then parse it into a
 * JPISRecoverVolBlock, change one field, serialise it again, check that the length is unchanged
 * and write it back. Renaming can go through Amazon S3, staged through a file in the cache
 * directory, or through the SMS requester; the size change uses SMS only. Every failure is logged
 * through CPISGeneral.ErrorLog_MT before a JPISException is thrown.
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
 * Holds only static helpers and keeps no fields, so separate calls share nothing except the SMS
 * requester, the S3 client and the cache directory reached through their arguments.
 */
public class CPISIOInterface implements JPISErrors,JPISConstants,SMSfOpenMode { 
	//---------------------------------------------------------------------------
	//   Function   :ISRenameVolume_MT
	//   Purpose    :Changes the volume name stored in the recovery info of the
	//               VolBlock, either in Amazon S3 / HCP or in SMS
	//
	//   Return type: none.
	//---------------------------------------------------------------------------
	protected static void ISRenameVolume_MT(short VolumeId, int VolBlockId, short SiteId,
		String VolBlockPath, String SiteAddress, short PortId, String NewVolumeName, 
                CSMSRqstr handleToSMS, String Version, String CabinetName, short loSMSType, JtsImgSrvr JtsIsrvr)throws JPISException 	{
            // Filled in only by the catch blocks, to build the text of the JPISException they
            // throw.
            String message=null;
            try {
                JPDBString ImgFileName = new JPDBString(); //holds ImageFileName
		// BuildImageFileName fills ImgFileName and returns false on failure. The two zero
		// arguments are fixed, so the name varies only with the volume, block and site ids and the
		// version.
		if(false == CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,SiteId,
			(short)0,(short)0,Version,ImgFileName ))	{
                    CPISGeneral.ErrorLog_MT(3,-6001,
            	                "ISRenameVolume_MT","Conversion failed while building Image File name",false,null);		
                    throw new JPISException( -6001,"Conversion failed while building Image File name" );
		}	
		JPDBString SMSLabel = new JPDBString();     // will hold SMS label
		JPDBString SMSFilePath = new JPDBString();  // will hold SMS path
    	// ProcessSMSPath splits VolBlockPath into a label and a directory path. Any non-zero
    	// status is reported as an invalid label length, whatever status was returned.
    	int Stat = CPISGeneral.ProcessSMSPath( VolBlockPath,SMSLabel,SMSFilePath );
	        if ( Stat != 0 ){
                     CPISGeneral.ErrorLog_MT(3, -6001,"ISRenameVolume_MT",
                           "Invalid SMS label length", false, null);
                     throw new JPISException( -6001,"Invalid SMS label length");
                }
                // The header length depends only on the trimmed version string: "3.0" gives 112
                // bytes, and "3.5" or "4.0" give 433. Any other version leaves it at 0.
                short VolBlockHeader=0; // length of the volume block header for the given version
                if(Version.trim().equals("3.0")) VolBlockHeader=112;
                else if(Version.trim().equals("3.5") ||Version.trim().equals("4.0")) VolBlockHeader=433;
//	                Appended the complete SMSFilePath with actual ImgagefileName
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

		// Storage type 2 takes the S3 branch, and any type other than 2 or 3 takes the SMS branch.
		// Type 3 takes neither branch, so the method returns without reading or writing.
		if(loSMSType == 2)	{
                    // S3 key name is CabinetName_SMSFilePath_0
                    String strFileName = new StringBuilder(CabinetName ).append("_").append(SMSFilePath.value).append("_").append(0).toString();
                    // The client is fetched for this cabinet and site, and the same client is used
                    // for both the read and the upload below.
                    AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName, SiteId,JtsIsrvr);

		    InputStream instream=null;
                    String smsName=null;
                    String folderName= null;
                    // The label splits at its first colon into a bucket name and a folder, e.g.
                    // "store:vol/a" gives "store" and "vol/a". Without a colon the whole label is
                    // the bucket and the folder is empty, so the key built below begins with a
                    // bare "/".
                    int pos =  SMSLabel.value.indexOf(":",0);
                    if(pos == -1)   {
                       smsName = SMSLabel.value;
                       folderName="";
                    }
                    else    {
                       smsName = SMSLabel.value.substring(0,pos);
                       folderName = SMSLabel.value.substring(pos+1);
                    }
		    byte []outData;
		    try	{
                       // The object key is the folder, a slash and the file name. For cabinet
                       // "Cab", path "dir/", image "img" and folder "vol/a", the key is
                       // "vol/a/Cab_dir/img_0".
                       S3Object object = objS3.getObject(smsName,folderName+"/"+strFileName);
                       instream = object.getObjectContent();
                       outData = new byte[(int)VolBlockHeader]; // byte array that holds read volume block header information.
		       int offset=0, nBytesRead=0, nBytesToBeRead=(int)VolBlockHeader;
		
		       // A single read may return fewer bytes than requested, so the loop keeps reading at
		       // the next offset. With 433 bytes, a read of 300 leaves 133 to fetch at offset 300.
		       // A result of 0 or -1 ends the loop, and any unread tail of outData stays zero.
		       while(nBytesToBeRead >0)	{
                          nBytesRead = instream.read(outData,offset,nBytesToBeRead);
		          if(nBytesRead <=0 ) break;
			  offset+=nBytesRead;
			  nBytesToBeRead-=nBytesRead;
		       }
		    }
		    catch(IOException e)   {
                       // A stream failure uses the fixed code -6012, while the service and client
                       // failures below take their code from getSMSTypeErrorCode for this storage
                       // type.
                       CPISGeneral.ErrorLog_MT	(getSMSTypeErrorCode(loSMSType), -6012, "ISRenameVolume_MT/Amazon S3 or HCP",
                                " IOException occured while fetching recovery info : "+e.getMessage(), false,null,e);
                       message = "ISRenameVolume_MT/Amazon S3 or HCP : IOException occured while fetching recovery info : "+e.getMessage();
                       throw new JPISException(-6012,message);
                    }
                    catch(AmazonServiceException e)   {
                       CPISGeneral.ErrorLog_MT	(getSMSTypeErrorCode(loSMSType), getSMSTypeErrorCode(loSMSType), "ISRenameVolume_MT/Amazon S3 or HCP",
                                " AmazonServiceException occured while fetching recovery info : "+e.getMessage(), false,null,e);
                       message = "ISRenameVolume_MT/Amazon S3 or HCP : AmazonServiceException occured while fetching recovery info : "+e.getMessage();
                       throw new JPISException(getSMSTypeErrorCode(loSMSType),message);
                    }
                    catch(AmazonClientException e)   {
                       CPISGeneral.ErrorLog_MT	(getSMSTypeErrorCode(loSMSType), getSMSTypeErrorCode(loSMSType), "ISRenameVolume_MT/Amazon S3 or HCP",
                                " AmazonClientException occured while fetching recovery info : "+e.getMessage(), false,null,e);
                       message = "ISRenameVolume_MT/Amazon S3 or HCP : AmazonClientException occured while fetching recovery info : "+e.getMessage();
                       throw new JPISException(getSMSTypeErrorCode(loSMSType),message);
                    }
                    finally {
                       // The stream is closed on both success and failure. An IOException raised
                       // by close itself is not caught here and goes to the outer handler.
                       if(instream != null) instream.close();
                    }
    
    		    JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
    		    try	{
    			    // The bytes are parsed with the layout for Version, and only m_strVolumeName
    			    // is assigned between parsing and serialising again.
    			    CPISGeneral.ConvertByteArrayToVolBlockInfo(outData, VolBlkInfo,Version);
    		    }catch(IOException e){
                        CPISGeneral.ErrorLog_MT(3, -6012, 
                            "ISRenameVolume_MT/ConvertByteArrayToVolBlockInfo","Exception occured while preparing VolBlock info "+e.getMessage(), false,null,e);
                        throw new JPISException(-6012,"ISRenameVolume_MT/ConvertByteArrayToVolBlockInfo : Exception occured while preparing VolBlock info "+e.getMessage() );
    		    }    	
                    VolBlkInfo.m_strVolumeName = new String( NewVolumeName );

                    byte[] inData;	// byte array holding volume block header information to be written
                    try	{
                       inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo,Version);
                       // The rebuilt header must be exactly VolBlockHeader bytes, so that it
                       // matches the region that was read. Any other length, larger or smaller, is
                       // rejected with -6001 before anything is written.
                       if ( Array.getLength(inData) != VolBlockHeader )	{
                          CPISGeneral.ErrorLog_MT(3, -6001, "ISRenameVolume_MT/ConvertVolBlockInfoToByteArray","Recovery info data not build properly", false,null);
                          throw new JPISException( -6001,"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly" );
		       }
		    }catch(IOException ISExcep){
                       CPISGeneral.ErrorLog_MT(3, -6012, "ISRenameVolume_MT/ConvertVolBlockInfoToByteArray","Exception occured while preparing Recovery info data "+ISExcep.getMessage(), false,null,ISExcep);
                       throw new JPISException( -6012,"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray : Exception occured while preparing Recovery info data "+ISExcep.getMessage() );
		    }

		int lWriteOffset=0;
        	// The header is staged in a file in the cache directory named after strFileName, and
        	// is then uploaded under the same bucket and key it was read from.
        	File hFile = new File(CImageServer.CacheDir, strFileName); //file handler
        	FileOutputStream fio=null;
		try {
	                fio = new FileOutputStream(hFile);
		        fio.write(inData);
		        // The bytes are written and flushed before putObject reads the file from disk.
		        // putObject stores the file's contents, here only the VolBlockHeader bytes, as the
		        // object under that key.
		        fio.flush();
                        objS3.putObject(smsName,folderName+"/"+strFileName,hFile);
        	}catch(FileNotFoundException e){
                   CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(loSMSType), -6004, "ISRenameVolume_MT/Amazon S3 or HCP",
                       "Exception occured while writing recovery info : "+e.getMessage(), false,null,e);
                   message = "ISRenameVolume_MT/Amazon S3 or HCP : Exception occured while writing recovery info : "+e.getMessage();
                   throw new JPISException(getSMSTypeErrorCode(loSMSType),message);
        	}catch(IOException e){
                      CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(loSMSType), -6012, "ISRenameVolume_MT/Amazon S3 or HCP",
                              " IOException occured while writing recovery info : "+e.getMessage(), false,null,e);
                      message = "ISRenameVolume_MT/Amazon S3 or HCP : IOException occured while writing recovery info : "+e.getMessage();
                      throw new JPISException(-6012,message);
        	}catch(AmazonServiceException e)   {
                      CPISGeneral.ErrorLog_MT  (getSMSTypeErrorCode(loSMSType), getSMSTypeErrorCode(loSMSType), "ISRenameVolume_MT/Amazon S3 or HCP",
                              " AmazonServiceException occured while writing recovery info : "+e.getMessage(), false,null,e);
                      message = "ISRenameVolume_MT/Amazon S3 or HCP : AmazonServiceException occured while writing recovery info : "+e.getMessage();
                      throw new JPISException(getSMSTypeErrorCode(loSMSType),message);
                }
                catch(AmazonClientException e)   {
                      CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(loSMSType), getSMSTypeErrorCode(loSMSType), "ISRenameVolume_MT/Amazon S3 or HCP",
                               " AmazonClientException occured while writing recovery info : "+e.getMessage(), false,null,e);
                      message = "ISRenameVolume_MT/Amazon S3 or HCP : AmazonClientException occured while writing recovery info : "+e.getMessage();
                      throw new JPISException(getSMSTypeErrorCode(loSMSType),message);
                }
                finally{
        		// Runs whether or not the upload succeeded: it closes the stream first and then
        		// deletes the staging file if it exists.
        		if (fio != null) fio.close();
        		if (hFile.exists() )	{
                           hFile.delete();
        		}
                }
		} else if (loSMSType != 3)	{
    		CSMSFileStruct SMSFile;
    		// The attributes set the full path, the label, the numeric flag 196609, offset 0 and
    		// the header length, so ReadFile below fills exactly outData.
    		SMSFile = new CSMSFileStruct();
    		SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value,
    				196609, (int)0, (int)VolBlockHeader);
        	// For version "2.0" nothing is read or written, and the method returns once the
        	// attributes are set.
        	if(!Version.trim().equals("2.0")) {
        		byte[] outData;	// byte array that holds volume block header information read from SMS
        		outData = new byte[VolBlockHeader];
			
        		// ReadFile returns 0 on success. Any other status becomes both the logged code and
        		// the thrown code, with the requester's m_errStr as the text.
        		int SMSStat =handleToSMS.ReadFile(SMSFile, outData); 
        		if(SMSStat !=0){
        			CPISGeneral.ErrorLog_MT(1,SMSStat,
        					"ISRenameVolume_MT/ReadFile",handleToSMS.m_errStr, false,null);
        			throw new JPISException( SMSStat,"ISRenameVolume_MT/ReadFile : "+handleToSMS.m_errStr );
        		}    	
        		// The parse, rename and length check match the S3 branch, so a header that changes
        		// length is rejected here too.
        		JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
    			try	{
        			CPISGeneral.ConvertByteArrayToVolBlockInfo	(outData, VolBlkInfo,Version);
    			}catch(IOException e){
                            CPISGeneral.ErrorLog_MT(3,
                                -6012,"ISRenameVolume_MT/ConvertByteArrayToVolBlockInfo",
                                "Exception occured while preparing VolBlock info "+e.getMessage(), 
                                false,null,e);
                            throw new JPISException(-6012,"ISRenameVolume_MT/ConvertByteArrayToVolBlockInfo : Exception occured while preparing VolBlock info "+e.getMessage() );
    			}    	
        		VolBlkInfo.m_strVolumeName = new String( NewVolumeName );
    			// The same SMSFile is reused, with flag 196610 in place of 196609. The path,
    			// offset 0 and length are unchanged, so WriteFile covers exactly the bytes that
    			// were read.
    			SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value,196610, (int)0, (int)VolBlockHeader);
        		byte[] inData;	// byte array holding volume block header information to be written
    			try	{
    				inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo,Version);
    				if ( Array.getLength(inData) != VolBlockHeader )	{
                                    CPISGeneral.ErrorLog_MT(3, -6001, 
                                        "ISRenameVolume_MT/ConvertVolBlockInfoToByteArray",
                                        "Recovery info data not build properly", false,null);
                                    throw new JPISException(-6001,"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly" );
    				}
    			}catch(IOException ISExcep){
                            CPISGeneral.ErrorLog_MT(3, -6012, 
                                "ISRenameVolume_MT/ConvertVolBlockInfoToByteArray",
                                "Exception occured while preparing Recovery info data "+ISExcep.getMessage(), false,null,ISExcep);
                            throw new JPISException(-6012,"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray : Exception occured while preparing Recovery info data "+ISExcep.getMessage() );
    			}
                        // A non-zero status from the write is handled like the read: the status is
                        // the code and m_errStr is the message.
                        SMSStat =handleToSMS.WriteFile(SMSFile, inData); 
        		if(SMSStat !=0)	{
                            CPISGeneral.ErrorLog_MT(1,SMSStat,"ISRenameVolume_MT/WriteFile", handleToSMS.m_errStr, false,null);
                            throw new JPISException( SMSStat,"ISRenameVolume_MT/WriteFile : "+handleToSMS.m_errStr );
        		}
        	}
            }
	}//try
	    catch(Exception e){
	    	int JtsCode = -1000;
                CPISGeneral.ErrorLog_MT(-1000, JtsCode,
                    "ISRenameVolume_MT/Exception", e.getMessage(), false,null,e);
                message = "ISRenameVolume_MT/Exception : "+e.getMessage();
	    	throw new JPISException(JtsCode, message);
	    }
	    catch(Error er){
	    	int JtsCode = -1000;
                CPISGeneral.ErrorLog_MT(-1000, JtsCode,
                    "ISRenameVolume_MT/Error",er.getMessage(), false,null,er);
                message = "ISRenameVolume_MT/Error : "+er.getMessage();
	    	throw new JPISException(JtsCode, message);
	    }

	}
	//---------------------------------------------------------------------------
	//   Function   ;ISChangeVolBlockSize_MT
	//   Purpose    :Changes VolBlockSize for the VolBlock in SMS
	//
	//   Return type: none.
	//---------------------------------------------------------------------------
	protected static void ISChangeVolBlockSize_MT(short VolumeId, int VolBlockId, short SiteId,
                String VolBlockPath, String SiteAddress, short PortId, 
                short NewVolBlockSize, CSMSRqstr handleToSMS, String Version)	throws JPISException 
	{
            String message=null;
	    // Follows the same flow as the SMS branch of ISRenameVolume_MT. With no storage-type
	    // argument, every call goes through handleToSMS, and SiteAddress and PortId are not read.
	    try	{
                JPDBString ImgFileName = new JPDBString(); //holds ImageFileName
    		if(false == CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,
                    SiteId,(short)0,(short)0,Version,ImgFileName )){
                     CPISGeneral.ErrorLog_MT(3, -6001,
                     	"ISChangeVolBlockSize_MT","Conversion failed while building Image File name", false,null);
                     throw new JPISException( -6001,"ISChangeVolBlockSize_MT: Conversion failed while building Image File name" );
    		}	
		JPDBString SMSLabel = new JPDBString();     // will hold SMS label
		JPDBString SMSFilePath = new JPDBString();  // will hold SMS path
		// A non-zero status from the path split is reported as an invalid label length, as in the
		// rename method.
		int Stat = CPISGeneral.ProcessSMSPath( VolBlockPath,SMSLabel,SMSFilePath );
		if ( Stat != 0 ){
                    CPISGeneral.ErrorLog_MT(3, -6001,
                          "ISChangeVolBlockSize_MT", "Invalid SMS label length", false,null);
                    throw new JPISException( -6001,"ISChangeVolBlockSize_MT: Invalid SMS label length" );
		}	
                // The header length is again chosen by the trimmed version, 112 for "3.0" and 433
                // for "3.5" or "4.0", and it sets both the read size and the required size of the
                // rebuilt header.
                short VolBlockHeader=0; // length of the volume block header for the given version
                if(Version.trim().equals("3.0")) VolBlockHeader=112;
                else if(Version.trim().equals("3.5") ||Version.trim().equals("4.0")) VolBlockHeader=433;
//	                Appended the complete SMSFilePath with actual ImgagefileName
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
		CSMSFileStruct SMSFile;
		SMSFile = new CSMSFileStruct();
		// Offset 0 and the header length limit the read to the header bytes at the start of the
		// file, using flag 196609.
		SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value,
				196609, (int)0,
				(int)VolBlockHeader);

            	// Version "2.0" skips the read and the write, so the call only builds names and
            	// attributes.
            	if(!Version.trim().equals("2.0")) {
                    byte[] outData;	// byte array that holds volume block header information read from SMS
                    outData = new byte[VolBlockHeader];
                    // The read status is returned as it is: 0 continues, and anything else is
                    // logged and thrown with the requester's m_errStr.
                    int SMSStat =handleToSMS.ReadFile(SMSFile, outData); 
                    if(SMSStat !=0){
                        CPISGeneral.ErrorLog_MT(    1,SMSStat,
                    		"ISChangeVolBlockSize_MT/ReadFile",
                    		handleToSMS.m_errStr, false,null);
                        throw new JPISException( SMSStat,"ISChangeVolBlockSize_MT: "+handleToSMS.m_errStr );
                    }    	
                    JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
    		    try {
                        CPISGeneral.ConvertByteArrayToVolBlockInfo(outData, VolBlkInfo,Version);
    		    }catch(IOException e){
                        CPISGeneral.ErrorLog_MT(3, -6012, 
                            "ISChangeVolBlockSize_MT/ConvertByteArrayToVolBlockInfo",
                            "Exception occured while preparing VolBlock info "+e.getMessage(), false, null,e);
                        throw new JPISException(-6012,"ISChangeVolBlockSize_MT/ConvertByteArrayToVolBlockInfo: Exception occured while preparing VolBlock info "+e.getMessage() );
    		    }    	
                    // The new size replaces m_sVolBlockSize, the only field assigned between
                    // parsing and serialising.
                    VolBlkInfo.m_sVolBlockSize = NewVolBlockSize;
    		    // The attributes are reset with flag 196610 before the write, keeping the same
    		    // path, offset and length as the read.
    		    SMSFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value, 196610, (int)0, (int)VolBlockHeader);
                    byte[] inData; // byte array holding volume block header information to be written
        	    try	{
                        inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo,Version);
                        // A rebuilt header of any length other than VolBlockHeader is rejected
                        // with -6001, so the write never covers a different byte range.
                        if ( Array.getLength(inData) != VolBlockHeader){
                            CPISGeneral.ErrorLog_MT(3, -6001,
                                "ISChangeVolBlockSize_MT/ConvertVolBlockInfoToByteArray",
                                "Recovery info data not build properly", false, null);
                            throw new JPISException( -6001,"ISChangeVolBlockSize_MT/ConvertVolBlockInfoToByteArray :Recovery info data not build properly" );
			}
    		    }catch(IOException ISExcep){
                        // Unlike the rename method, this catch leaves the cause text out of both
                        // the logged and thrown messages, though the IOException itself is passed
                        // to the log.
                        CPISGeneral.ErrorLog_MT(3, -6012,
                            "ISChangeVolBlockSize_MT","Exception occured while preparing Recovery info data", false, null,ISExcep);
                        throw new JPISException( -6012,"ISChangeVolBlockSize_MT :Exception occured while preparing Recovery info data" );
    		    }
                    // A non-zero write status is logged with code 1 and thrown with the status as
                    // its code.
                    SMSStat =handleToSMS.WriteFile(SMSFile, inData); 
        	    if(SMSStat !=0)	{
                        CPISGeneral.ErrorLog_MT(1,SMSStat,	"ISChangeVolBlockSize_MT/WriteFile",handleToSMS.m_errStr, false, null);
                        throw new JPISException( SMSStat,"ISChangeVolBlockSize_MT/WriteFile "+handleToSMS.m_errStr );
        	    }
    		}
	}//try
	catch(Exception e){
	    	int JtsCode = -1000;
                CPISGeneral.ErrorLog_MT(-1000, JtsCode,
                    "ISChangeVolBlockSize_MT/Exception", e.getMessage(), false,null,e);
                message = "ISChangeVolBlockSize_MT/Exception : "+e.getMessage();
                throw new JPISException(JtsCode, message);
	}
	catch(Error er){
            	int JtsCode = -1000;
                CPISGeneral.ErrorLog_MT(-1000, JtsCode,
                    "ISChangeVolBlockSize_MT/Error",er.getMessage(), false,null,er);
                message = "ISChangeVolBlockSize_MT/Error : "+er.getMessage();
                throw new JPISException(JtsCode, message);
	}

	}
}
