/*
 * Binds the configuration keys under sys.mms to these fields, with Lombok generating the
 * accessors, so that message-sending code can read the credentials, the endpoint, the sign names
 * and the template identifiers.
 */
package com.dralara.kjg.web.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Data
@Component
@ConfigurationProperties(prefix = "sys.mms")
public class SendMmsProperties {

	private String accessKeyId;

	private String accessKeySecrect;

	private String endpoint;

	private String signName;
	
	private String signNameVisitor;

	private String template;
	
	private String carTemplate;
	
	private String fixedTemplate;
	
	private String codeTemplate;
}
