/*
 * Standalone program that asks the signature web service whether a fixed user identifier is
 * registered. It builds a lookup request and treats an IDENTIFIER_NOT_FOUND fault as the answer
 * "not registered", printing a message and returning. Every other fault is rethrown, and on
 * success it reads the status code of the first returned user.
 */
package br.gov.obrerel.certillion;

import br.gov.obrerel.certillion.api.FindUserInfoReqType;
import br.gov.obrerel.certillion.api.FindUserInfoRespType;
import br.gov.obrerel.certillion.api.ICPMException;
import br.gov.obrerel.certillion.api.PersonInfoTypeV2;
import br.gov.obrerel.certillion.api.SignaturePortTypeV2;
import br.gov.obrerel.certillion.api.UserType;
import br.gov.obrerel.certillion.utils.CertillionStatus;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;

public class VerificarUsuario {


	 public static void main(String[] args) throws MalformedURLException, ICPMException {
                 
	        // Create the service from the WSDL
	        Service signatureService = Service.create(
	        		new URL("https://certillion.example/wss/serviceApV2.wsdl"), 
	                                       new QName("http://esec.com.br/mss/ap", "SignatureService"));
	        // Create a proxy from the port type interface
	        SignaturePortTypeV2 endpoint = signatureService.getPort(SignaturePortTypeV2.class);


	        // Create the user lookup request
	        FindUserInfoReqType findUserInfoReq =  new FindUserInfoReqType();
	        
	        UserType userType =  new UserType();
	        userType.setIdentifier("12345678900");
	        
	        findUserInfoReq.setUser(userType);
	        
	        FindUserInfoRespType  findUserResp = null;
	        try {
	        	findUserResp = endpoint.findUserInfo(findUserInfoReq);
	        } catch (ICPMException e) {
	        	// getFaultInfo is checked first, so CertillionStatus.from is never given null. A
	        	// fault with a different status, or with no fault info, is rethrown to the caller
	        	// of main.
	        	if (e.getFaultInfo() != null && CertillionStatus.from(e.getFaultInfo()) == CertillionStatus.IDENTIFIER_NOT_FOUND) {
	        		System.out.println("Usuário não cadastrado no certillion");
	        		return;
	        	} else 
	        		throw e;
	        }
	        
	        
	        // The users list is read only when it is non-null, and its first entry is taken as the
	        // matched user.
	        if(findUserResp.getUsers() != null) {
	        	
	        	List<PersonInfoTypeV2> users = findUserResp.getUsers();
	        	PersonInfoTypeV2  personInfo = users.get(0);
	        	personInfo.getStatus().getStatusCode();
	        }   
	    }
}
