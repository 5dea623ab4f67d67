/*
 * Spring configuration that loads the GenAI task's classpath properties file, binds the
 * bamoe.workflow.gen-ai-task properties into GenAITaskConfig, and scans the runtime packages below
 * springboot for components.
 */
package com.ibm.bamoe.genaitask;

import com.ibm.bamoe.genaitask.springboot.runtime.config.GenAITaskConfig;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@PropertySource("classpath:/bamoe-genai-application.properties")
@EnableConfigurationProperties(GenAITaskConfig.class)
@ComponentScan("com.ibm.bamoe.genaitask.springboot.**")
public class BAMOEGenAIConfig {

}
