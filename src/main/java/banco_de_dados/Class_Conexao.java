package banco_de_dados;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Opens the database connections. url, user and password come from conexao.properties on the
 * classpath, read once; without that file the url is null and every connection fails with an
 * SQLException.
 */
public class Class_Conexao {
    
    private static final Properties CONFIG = new Properties();
    
    static {
        try(InputStream in = Class_Conexao.class.getResourceAsStream("/conexao.properties")){
            if(in != null){
                CONFIG.load(in);
            }
        } catch (IOException e) {
            e.printStackTrace(System.err);
        }
    }
    
    /** A new connection on each call; the caller closes it. */
    public static Connection GetConnection() throws SQLException {
        return DriverManager.getConnection(CONFIG.getProperty("url"), CONFIG.getProperty("user"), CONFIG.getProperty("password"));
    }
}
