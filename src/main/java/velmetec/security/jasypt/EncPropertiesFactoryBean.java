/*
 * Factory bean that wraps the properties it is given in a BasicTextEncryptableProperties before
 * they become its local properties.
 */
package velmetec.security.jasypt;

import java.util.Properties;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.config.PropertiesFactoryBean;

public class EncPropertiesFactoryBean extends PropertiesFactoryBean implements FactoryBean<Properties>
    ,InitializingBean {

    /**
     * Each call replaces localProperties with a one-element array, so only the latest set is kept.
     */
    public void setProperties(Properties properties) {
        Properties encryptableProperties = new BasicTextEncryptableProperties(properties);
        this.localProperties = new Properties[] {encryptableProperties};
    }
}
