/*
 * Runs the inherited SWID file creation once at application startup, via an eagerly started
 * Quarkus bean whose post-construct hook calls the superclass method.
 */
package com.ibm.bamoe.ilmt.quarkus.dmoe;

import com.ibm.bamoe.ilmt.common.AbstractDMOESwidTagGen;

import io.quarkus.runtime.Startup;

import jakarta.annotation.PostConstruct;
import jakarta.enterprise.context.ApplicationScoped;

@ApplicationScoped
@Startup
public class DMOESwidTagGen extends AbstractDMOESwidTagGen {

  @PostConstruct
  @Override
  public void createSwidFile() {
    super.createSwidFile();
  }
  
}
