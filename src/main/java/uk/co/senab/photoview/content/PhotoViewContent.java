package uk.co.senab.photoview.content;

import uk.co.senab.photoview.util.Validator;

public class PhotoViewContent
{
   private  String serverSmallUrl;
   private  String localBigPath;
   private  String localSmallPath;
   private  String serverBigUrl;
   
   
   
   
   
   
   
   
   
   
   
   
   
   
public String getServerSmallUrl() 
{
	return serverSmallUrl;
}








public void setServerSmallUrl(String serverSmallUrl) 
{
	this.serverSmallUrl = serverSmallUrl;
}








public String getLocalBigPath()
{
	return localBigPath;
}








public void setLocalBigPath(String localBigPath) 
{
	this.localBigPath = localBigPath;
}








public String getLocalSmallPath()
{
	return localSmallPath;
}








public void setLocalSmallPath(String localSmallPath)
{
	this.localSmallPath = localSmallPath;
}








public String getServerBigUrl() 
{
	return serverBigUrl;
}








/**
 * Stores into the field read by getServerBigUrl.
 */
public void setServerBigUrl(String serverBigUrl)
{
	this.serverBigUrl = serverBigUrl;
}








/**
 * Returns true only when Validator.isStringValid accepts serverSmallUrl; the pager uses the result
 * to pick memory-only loading options for images not taken from the network.
 */
public boolean isSmallFromNet()
{
	return Validator.isStringValid(serverSmallUrl);
}

public boolean isBigFromNet()
{
	return Validator.isStringValid(serverBigUrl);
}
   
}
