package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;

import java.io.ByteArrayOutputStream;

public class CPISDocumentTxn implements JPISErrors,JPISConstants
{
	public static long time1;
	public static long time2;
	public static long time3;
	public static long time4;
	public static long time5;
	public static long time6;
	public static long endtime;
	
	public static void GetPdfPage_MT(JtsConnection JtsCon,String JtsAddress,short PortId,String cabinetName,short SiteId,short VolumeId,int DocIndex,String UserIndex,int PageNumber,ByteArrayOutputStream Buf) throws JPISException
		{
            time1=System.currentTimeMillis();
			JtsImgSrvr	JtsIsrvr	=	null;
			JPISIsIndex	IsIndex		=	new JPISIsIndex();
			boolean		JtsCloseConFlag	=	false;
			String		message		=	null;
			String      ISEncoding	=	CImageServer.ISEncoding;
			
			try  	{
					if(JtsCon == null && JtsAddress == null ) 	{
						CPISGeneral.ErrorLog_MT(3,-6001,"GetPdfPage_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
						message ="GetPdfPage_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
						throw new JPISException(-6001, message );
					}  	
	
					else if(PortId < 0 || PortId > 65535) 	{
							CPISGeneral.ErrorLog_MT(3,-6001,"GetPdfPage_MT","Invalid PortId specified.",false,null);
							message ="GetPdfPage_MT : Invalid PortId : "+ PortId +" specified.";
							throw new JPISException(-6001, message );
					}
							
					else if(cabinetName==null) 	{
							CPISGeneral.ErrorLog_MT(3,-6001,"GetPdfPage_MT","Invalid cabinet name specified.",false,null);
							message ="GetPdfPage_MT : Invalid cabinetName : "+ cabinetName +" specified ";
							throw new JPISException(-6001, message );
					}
 
					else if(VolumeId <= 0)  	{
							CPISGeneral.ErrorLog_MT(3,-6001,"GetPdfPage_MT","Invalid VolumeId specified.",false,null);
							message ="GetPdfPage_MT : Invalid VolumeId : "+ VolumeId +" specified ";
							throw new JPISException(-6001, message );
					}
									 		 
					else if(SiteId <= 0) 	{
							CPISGeneral.ErrorLog_MT(3,-6001,"GetPdfPage_MT","Invalid SiteId specified.",false,null);
							message ="GetPdfPage_MT : Invalid SiteId : "+ SiteId +" specified ";
							throw new JPISException(-6001, message );
					}		
									
				 	else if ( UserIndex == null )	{
				 			UserIndex	=	new String ("");
				 	} 		
				 	if(DocIndex < 0) 	{
									 CPISGeneral.ErrorLog_MT(3,-6001,"GetPdfPage_MT","Invalid DocIndex specified.",false,null);
									 message ="GetPdfPage_MT : Invalid DocIndex : "+ DocIndex +" specified ";
									 throw new JPISException(-6001, message );
					}  
					else if(PageNumber <= 0) 	{
       					 	CPISGeneral.ErrorLog_MT(3,-6001,"GetPdfPage_MT","Page number requested is not valid. It should be greater than 0",false,null);
       					 	message ="GetPdfPage_MT : Page number requested is not valid. It should be greater than 0";
       				  	 	throw new JPISException(-6001, message );
					 }
					else if(Buf==null) 	{
							CPISGeneral.ErrorLog_MT(3,-6001,"GetPdfPage_MT","Invalid Output Parameter For Buf:NULL specified.",false,null);
							message ="GetPdfPage_MT : Invalid Output Parameter For Buf: "+ Buf +" specified ";
							throw new JPISException(-6001, message );
					}
					time2=System.currentTimeMillis();			 	
					if(CImageServer.IsJNDI)	{
						try {
							JtsIsrvr	=	new JtsImgSrvr(ISEncoding);
					  		JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,
						 			  	  CImageServer.ISJndiContextFactory,
				     				 	  CImageServer.ISLookupBean,
										  CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName);
				     		JtsCloseConFlag  = true;
					  	}
					 	catch(JtsException JtsExcep) 	{
							JtsIsrvr  = null;
					    	int JtsCode = JtsExcep.getErrorCode();
							CPISGeneral.ErrorLog_MT(5,JtsCode,"GetPdfPage_MT",JtsExcep.errorMsg,false,null,JtsExcep);
						   	message ="GetPdfPage_MT : "+ JtsExcep.errorMsg;
							throw new JPISException(JtsCode, message );
						}
		  	 		}
						
					else if(JtsCon == null)	{
				
 							try 	{
  								JtsIsrvr	=	new JtsImgSrvr(ISEncoding);
				 				JtsIsrvr.NGOConnectToServer(JtsAddress,PortId,0);
								JtsCloseConFlag	=	true;	
 							} 
							catch(JtsException JtsExcep)	{
								JtsIsrvr	= null;
							 	int JtsCode = JtsExcep.getErrorCode();
								CPISGeneral.ErrorLog_MT(5,JtsCode,"GetPdfPage_MT",JtsExcep.errorMsg,false,null,JtsExcep);
						  		message ="GetPdfPage_MT : "+ JtsExcep.errorMsg;
								throw new JPISException(JtsCode, message );
						   	 }	
							
						}
								
					else {
  						JtsIsrvr	=	new JtsImgSrvr(JtsCon,ISEncoding);
						}	
							
					JPDBInteger oDocOnRemoteSite  =new JPDBInteger();
					JPDBInteger oVolBlockId       =new JPDBInteger();
					JPDBString  oVolBlockPath     =new JPDBString();
					JPDBInteger oDocOffset        =new JPDBInteger();
					JPDBInteger oDocSize          =new JPDBInteger();
					JPDBInteger oSQLStat          =new JPDBInteger();
					JPDBShort   oRemoteSiteId     =new JPDBShort() ;
					JPDBShort   oRemotePortId     =new JPDBShort() ;
					JPDBString  oRemoteSiteAdd    =new JPDBString() ;
					JPDBString  oSiteName         =new JPDBString() ; 
					IsIndex.m_sVolumeId           =VolumeId ;
					IsIndex.m_nDocIndex           =DocIndex ;
					JPDBString  Version        = new JPDBString();
					JPDBShort   DocHeader      = new JPDBShort();
					JPDBShort   VolBlockHeader = new JPDBShort();
					JPDBShort   DiskId         = new JPDBShort();
				    JPDBShort   OldVolumeId    = new JPDBShort();
				    JPDBShort   oSMSType = new JPDBShort();
				    JPDBChar isEncrypt=new JPDBChar();
				    JPDBInteger oActualDocSize = new JPDBInteger();
					time3=System.currentTimeMillis();

	 				try 	{
							JtsIsrvr.NGOISGetDocument(cabinetName,VolumeId,SiteId,DocIndex,UserIndex,oDocOnRemoteSite,oVolBlockId,oVolBlockPath,oDocOffset,oDocSize,oSiteName,oRemoteSiteId,oRemoteSiteAdd,oRemotePortId,Version,DocHeader,VolBlockHeader,DiskId,OldVolumeId,oSQLStat,oSMSType,isEncrypt,oActualDocSize );
							if(oSQLStat.value != 0)	{				
								CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"GetPdfPage_MT",oSQLStat.errorMsg,false,null);
								message ="GetPdfPage_MT : "+ oSQLStat.errorMsg;
								if(JtsCloseConFlag)
									JtsIsrvr.NGOCloseConnection();
								throw new JPISException(oSQLStat.value, message );
  							}
						}
					catch(JtsException Excep) 	{
							int JtsCode = Excep.getErrorCode();
							CPISGeneral.ErrorLog_MT(5,JtsCode,"GetPdfPage_MT",Excep.errorMsg,false,null,Excep);
							message ="GetPdfPage_MT : "+	Excep.errorMsg;
 							if(JtsCloseConFlag)
								JtsIsrvr.NGOCloseConnection();
							throw new JPISException(JtsCode, message );
						}
				time4=System.currentTimeMillis();

				oDocOffset.value = oDocOffset.value + DocHeader.value;	
				int ReadSize	= oDocSize.value; 
				try
					{
						/** This flag will be set to true if unable to Convert String to
						short for Port Number read from ini
						*/
																
						boolean BError = false;
						short port = 0;
						String tempstr1 = CImageServer.readIniForSMS("SMSIp",oRemoteSiteId.value,cabinetName);
						String tempstr2 = CImageServer.readIniForSMS("SMSPort",oRemoteSiteId.value,cabinetName);
						try{
							port = Short.parseShort(tempstr2);
						}
						catch(NumberFormatException e)
						{
							BError = true;
						}
						time5=System.currentTimeMillis();
								if( tempstr1.equalsIgnoreCase("") || tempstr2.equalsIgnoreCase("") || (BError == true) )
								{
									/** 
									* If the INI file has no usable SMS IP or port entry,
									* use the remote site's address and port.
									*/
									CPISIOInterface.ISGetPdfPage_MT(IsIndex,oRemoteSiteId.value,oRemoteSiteAdd.value,oRemotePortId.value,oVolBlockId.value,oVolBlockPath.value,ReadSize,oDocOffset.value,PageNumber,Buf,OldVolumeId.value,DiskId.value,Version.value,cabinetName,oSMSType.value,JtsIsrvr);
								}else{
									CPISGeneral.ErrorLog(6,0,"RegisterConnection","Connecting to SMS using IP:" + tempstr1 + ": Port :"+ port+":");
									CPISIOInterface.ISGetPdfPage_MT(IsIndex,oRemoteSiteId.value,tempstr1,port,oVolBlockId.value,oVolBlockPath.value,ReadSize,oDocOffset.value,PageNumber,Buf,OldVolumeId.value,DiskId.value,Version.value);

								}
						time6=System.currentTimeMillis();
				}
				catch(JPISException ISExcep) 	{		
 					if(JtsCloseConFlag)
 				  		JtsIsrvr.NGOCloseConnection();
					throw ISExcep;
				}	
      			    
				endtime=System.currentTimeMillis();
				
				if(CImageServer.ISPACKTIMELOG)
				{
				String TimeMessage = "Time taken by DocIndex: "+DocIndex+" in GetPdfPage_MT"+"\t\t"+
									 (time2-time1)+"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+(time5-time4)+"\t"+(time6-time5)+"\t"+(endtime-time6)+"\tTotal Time : "+(endtime-time1);
				CPISGeneral.ErrorLog_MT(0,0,"GetPdfPage_MT",TimeMessage,false,null);
				}
				if(JtsCloseConFlag)			
 					JtsIsrvr.NGOCloseConnection();
			}
		catch(Exception e) 	{
      					int JtsCode	=	-1000;
						CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetPdfPage_MT/Exception",e.getMessage(),false,null,e);
						message ="GetPdfPage_MT/Exception : "+ e.getMessage();
						if(JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
		       			throw new JPISException(JtsCode, message );
 				}
  			 catch(Error er) 	{
      					int JtsCode	=	-1000;
						CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetPdfPage_MT/Error",er.getMessage(),false,null,er);
						message ="GetPdfPage_MT/Error : "+ er.getMessage();
						if(JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
		       			throw new JPISException(JtsCode, message );
  						}
		}	
		
		
	public static void DeleteDoc_MT(JtsConnection JtsCon,String JtsAddress,short JtsPortId,String cabinetName,JPISIsIndex IsIndex) throws JPISException
	{
				JtsImgSrvr  		JtsIsrvr = null;
				boolean 			JtsCloseConFlag  = false;
				String              message = null;
				String              ISEncoding=CImageServer.ISEncoding;
		try 	{
				if(JtsCon == null && JtsAddress == null ) 	{
					CPISGeneral.ErrorLog_MT(3,-6001,"DeleteDoc_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
					message = "DeleteDoc_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
        	        throw new JPISException(-6001, message );
 				} 
				else if(JtsPortId < 0 || JtsPortId > 65535) 	{
						CPISGeneral.ErrorLog_MT(3,-6001,"DeleteDoc_MT","Invalid PortId specified.",false,null);
						message = "DeleteDoc_MT : Invalid PortId  : " + JtsPortId + " specified.";
 						throw new JPISException(-6001, message );
					}
						
				else if(cabinetName == null ) 		{
						CPISGeneral.ErrorLog_MT(3,-6001,"DeleteDoc_MT","Invalid cabinetName specified",false,null);
						message = "DeleteDoc_MT : Invalid cabinetName  : " + cabinetName + " specified.";
						throw new JPISException(-6001, message );
				 	 }
				else if(IsIndex == null ) 	{
						CPISGeneral.ErrorLog_MT(3,-6001,"DeleteDoc_MT","Invalid IsIndex specified",false,null);
						message = "DeleteDoc_MT : Invalid IsIndex  : " + IsIndex + " specified.";
						throw new JPISException(-6001, message );
				}	

				if(CImageServer.IsJNDI) 	{
					try {
							JtsIsrvr	=	new JtsImgSrvr(ISEncoding);
			  				JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,
			  											CImageServer.ISJndiContextFactory,
			  											CImageServer.ISLookupBean,
			  											CImageServer.ISUrlPackagePrefix,
			  											CImageServer.ISPartitionName);
			     		JtsCloseConFlag  = true;
			  		}
		 			catch(JtsException JtsExcep) 	{
						JtsIsrvr  = null;
						int JtsCode = JtsExcep.getErrorCode();
						CPISGeneral.ErrorLog_MT(5,JtsCode,"DeleteDoc_MT",JtsExcep.errorMsg,false,null,JtsExcep);
						message = "DeleteDoc_MT : "+ JtsExcep.errorMsg;
						throw new JPISException(JtsCode, message );
					}
 				}
				else if(JtsCon == null)
						{
         					try 
								{
     	    						JtsIsrvr =  new JtsImgSrvr(ISEncoding);
	                				JtsIsrvr.NGOConnectToServer(JtsAddress,JtsPortId,0);
									JtsCloseConFlag  = true;
								} 
		 	 				    catch(JtsException JtsExcep) 	{
			 	           			JtsIsrvr = null;
									
 									int JtsCode = JtsExcep.getErrorCode();
									CPISGeneral.ErrorLog_MT(5,JtsCode,"DeleteDoc_MT",JtsExcep.errorMsg,false,null,JtsExcep);
									
 									message = "DeleteDoc_MT : "+ JtsExcep.errorMsg;
									
		 							throw new JPISException(JtsCode, message );
					           }
				
				}							
				else
    				JtsIsrvr	=	new JtsImgSrvr(JtsCon,ISEncoding);


				JPDBInteger oSQLStat  = new JPDBInteger();
		   		try 	{
   	   
							JtsIsrvr.NGOISDeleteDoc(cabinetName,IsIndex.m_sVolumeId,IsIndex.m_nDocIndex,oSQLStat);
						 	
							if(oSQLStat.value != 0) 	{
								   	CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"DeleteDoc_MT",oSQLStat.errorMsg,false,null);
   	 								message = "DeleteDoc_MT : "+oSQLStat.errorMsg;
									if(JtsCloseConFlag)
													JtsIsrvr.NGOCloseConnection();
									throw new JPISException(oSQLStat.value, message );
								}
					}
	            	catch(JtsException Excep) 	{
							int JtsCode = Excep.getErrorCode();
		    	        	CPISGeneral.ErrorLog_MT(5,JtsCode,"DeleteDoc_MT",Excep.errorMsg,false,null,Excep);
 
							message = "DeleteDoc_MT : "+ Excep.errorMsg;
							if(JtsCloseConFlag)
									JtsIsrvr.NGOCloseConnection();
				        	throw new JPISException(JtsCode, message );
		 				} 
				if(JtsCloseConFlag)
					 				JtsIsrvr.NGOCloseConnection();
		}
		catch(Exception e) 		{
    			int JtsCode=-1000;
				CPISGeneral.ErrorLog_MT(-1000,JtsCode,"DeleteDoc_MT/Exception",e.getMessage(),false,null,e);
 				message = "DeleteDoc_MT/Exception : "+ e.getMessage();
				if(JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
       		   	throw new JPISException(JtsCode, message );
			}
		catch(Error er) 	 {
    			int JtsCode=-1000;
				CPISGeneral.ErrorLog_MT(-1000,JtsCode,"DeleteDoc_MT/Error",er.getMessage(),false,null,er);
				message = "DeleteDoc_MT/Error : "+ er.getMessage();
				if(JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
	       			throw new JPISException(JtsCode, message );
	  		}
 
	}	
  
}
