package org.acme;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Example host: a Kogito Spring Boot application that loads the Spring Boot add-ons it depends on.
 */
@SpringBootApplication(scanBasePackages = { "org.kie.kogito.**", "org.acme.**", "http**" })
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
