/*
 * Keeps a local SQLite record of which identity documents boarded each departure, plus a lookup of
 * known names per document, and tracks whether each boarding row has been synced with a server.
 * Boarding rows live in salidas_pasajeros, keyed by id_salida and documento, with estado ACTIVO or
 * ELIMINADO and enviado_servidor holding NO, SIN NOMBRE, SI or SI*. The documentos table holds
 * names per document, and local inserts copy names from it. Local inserts start a row as NO or SIN
 * NOMBRE, the queries hand those rows out for sending or for a name lookup, and the updates move
 * rows to SI, back to NO after a deletion or name change, or fill in names. Each public method
 * opens its own database handle and closes it before a normal return, so no connection is held
 * between calls.
 */
package net.pelnelia.track;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BaseDatos extends SQLiteOpenHelper {

    /**
     * Used both as the log tag and as the name of the SharedPreferences file opened in the
     * constructor.
     */
    String TAG = "PELNELIA TRACK";
    SharedPreferences settings;
    private static final String NOMBRE_BD = "pelnelia.bd" ;
    /**
     * Changing this number makes existing installs run onUpgrade, which drops and recreates both
     * tables, so all stored boarding and name data is lost.
     */
    private static final int VERSION_BD = 6 ;

    public BaseDatos(Context context) {
        super(context, NOMBRE_BD, null, VERSION_BD);
        settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    //MÉTODO LLAMADO AL CREAR LA BASE DE DATOS
    @Override
    public void onCreate( SQLiteDatabase db){

        // The read methods fetch columns by position: 0 id, 1 id_salida, 2 documento, 3
        // hora_subida, 4 enviado_servidor, 5 nombres, 6 apellido_materno, 7 apellido_paterno, 8
        // estado. Adding or reordering columns here shifts every index used below.
        db.execSQL(" CREATE TABLE salidas_pasajeros (id INTEGER PRIMARY KEY AUTOINCREMENT, id_salida integer, documento text NOT NULL,hora_subida text NOT NULL, enviado_servidor text NOT NULL, nombres text NOT NULL, apellido_materno text NOT NULL, apellido_paterno text NOT NULL, estado text)");

        // Positions are 0 id, 1 documento, 2 nombres, 3 apellido_materno, 4 apellido_paterno.
        // There is no unique constraint on documento, so one row per document is kept only by the
        // count-then-insert and delete-then-insert steps in the methods below.
        db.execSQL(" CREATE TABLE documentos (id INTEGER PRIMARY KEY AUTOINCREMENT, documento text NOT NULL, nombres text NOT NULL, apellido_materno text NOT NULL, apellido_paterno text NOT NULL)");

    }

    //MÉTODO LLAMADO SOLO SI LA VERSIÓN DE LA BASE DE DATOS ES DIFERENTE A LA ÚLTIMA VERSION
    @Override
    public void onUpgrade(SQLiteDatabase db, int versionAntigua,  int versionNueva) {
        // Upgrade ignores both version numbers and rebuilds from scratch. These statements must
        // match onCreate so that fresh and upgraded installs end with the same schema.
        db.execSQL(" DROP TABLE IF EXISTS salidas_pasajeros");
        db.execSQL(" CREATE TABLE salidas_pasajeros (id INTEGER PRIMARY KEY AUTOINCREMENT, id_salida integer, documento text NOT NULL,hora_subida text NOT NULL, enviado_servidor text NOT NULL, nombres text NOT NULL, apellido_materno text NOT NULL, apellido_paterno text NOT NULL, estado text)");

        db.execSQL(" DROP TABLE IF EXISTS documentos");
        db.execSQL(" CREATE TABLE documentos (id INTEGER PRIMARY KEY AUTOINCREMENT, documento text NOT NULL, nombres text NOT NULL, apellido_materno text NOT NULL, apellido_paterno text NOT NULL)");

    }


    //INSERTAMOS UN PASAJERO EN UNA SALIDA
    public String AgregaPasajero( String id_salida,  String documento,  String hora_subida ){

        Log.i(TAG, "BaseDatos.AgregaTrama()");

        // Returns the new row id as a decimal string, or a fixed message when an active row for
        // this departure and document already exists. It returns an empty string if no database
        // handle was obtained, so callers must tell the three cases apart by content.
        String id_pasajero="" ;
        String nombres="";
        String apellido_paterno="";
        String apellido_materno="";
        String sin_nombre="";
        long num_pasajeros=0L ;

        SQLiteDatabase db = this.getWritableDatabase();

        if(db != null) {
            //VERIFICAMOS SI EL PASAJERO SE ENCUENTRA REGISTRADO
            Cursor c = db.rawQuery(
                    "select count(*) from salidas_pasajeros where id_salida=? AND ESTADO='ACTIVO' and documento=?",
                    new String[]{String.valueOf(id_salida), String.valueOf(documento)});
            // count(*) always yields exactly one row, so reading column 0 after moveToFirst always
            // finds a value, 0 when nothing matches.
            c.moveToFirst();
            num_pasajeros = c.getInt(0);
            c.close();
            // Only ACTIVO rows block a new insert. A document already marked ELIMINADO for this
            // departure therefore gets a second, new active row rather than having the old one
            // revived.
            if (num_pasajeros == 0) {

                //BUSCAMOS SI EL PASAJERO DENTRO DE LA TABLA DOCUMENTOS
                Cursor d = db.rawQuery(
                        "select * from documentos where documento=?",
                        new String[]{String.valueOf(documento)});
                if (d.getCount() > 0) {
                    d.moveToFirst();
                    // Indices follow the documentos layout, where column 3 holds the maternal
                    // surname and column 4 the paternal one, which is why they look swapped.
                    nombres = d.getString(2);
                    apellido_paterno = d.getString(4);
                    apellido_materno = d.getString(3);
                    sin_nombre="NO";
                }
                else {
                    // This value is written into enviado_servidor, not into a name column. NO
                    // queues the row for sending with known names. SIN NOMBRE queues it for a name
                    // lookup and leaves the three name columns as empty strings.
                    sin_nombre = "SIN NOMBRE";
                }
                d.close();
                // The fourth placeholder fills enviado_servidor, while estado is fixed to ACTIVO
                // in the SQL itself.
                db.execSQL("INSERT INTO salidas_pasajeros (id_salida, documento, hora_subida, enviado_servidor, nombres, apellido_paterno, apellido_materno, estado) values(?,?,?,?,?,?,?,'ACTIVO')",
                        new Object[]{
                                String.valueOf(id_salida),
                                String.valueOf(documento),
                                String.valueOf(hora_subida),
                                sin_nombre,
                                String.valueOf(nombres),
                                String.valueOf(apellido_paterno),
                                String.valueOf(apellido_materno)});

                //OBTENEMOS LA ULTIMA IDENTIFICACION INGRESADA EN LA TABLA
                Cursor c1 = db.rawQuery("  SELECT last_insert_rowid(); ", null);
                // last_insert_rowid is tracked per connection, so it must run on this same handle
                // right after the insert. Because id is an INTEGER PRIMARY KEY it equals the new
                // row's id: if the largest id ever assigned was 41, this reads 42 and the method
                // returns "42".
                c1.moveToFirst();
                long id_insertado = c1.getInt(0);
                c1.close();
                id_pasajero = Long.toString(id_insertado);
            }
            else{
                id_pasajero="El pasajero ya se encuentra registrado.";
            }
            db.close();
        }
        return id_pasajero;
    }

    //INSERTAMOS UN PASAJERO RECIBIDO DEL SERVIDOR
    public String AgregaPasajeroDesdeServidor( String id_salida,  String documento,  String hora_subida , String nombres , String apellido_paterno, String apellido_materno){

        Log.i(TAG, "BaseDatos.AgregaTrama()");

        // Uses the same return convention as AgregaPasajero: the new id as a string, the
        // already-registered message, or an empty string.
        String id_pasajero="" ;

        long num_pasajeros=0L ;
        long num_pasajero_documento=0l;

        SQLiteDatabase db = this.getWritableDatabase();

        if(db != null) {
            //VERIFICAMOS SI EL PASAJERO SE ENCUENTRA REGISTRADO
            Cursor c = db.rawQuery(
                    "select count(*) from salidas_pasajeros where id_salida=? and documento=?",
                    new String[]{String.valueOf(id_salida), String.valueOf(documento)});
            c.moveToFirst();
            num_pasajeros = c.getInt(0);
            c.close();

            // Unlike the local insert, this duplicate check ignores estado. A departure and
            // document already present in any state, including ELIMINADO, is not inserted again
            // from server data.
            if (num_pasajeros==0) {

                // SI* marks a row that came from the server. It matches neither the NO nor the SIN
                // NOMBRE filters, so it is never resent or queued for a name lookup, yet it still
                // counts as an active passenger.
                db.execSQL("INSERT INTO salidas_pasajeros (id_salida, documento, hora_subida, enviado_servidor, nombres, apellido_paterno, apellido_materno, estado) values(?,?,?,'SI*',?,?,?,'ACTIVO')",
                        new Object[]{
                                String.valueOf(id_salida),
                                String.valueOf(documento),
                                String.valueOf(hora_subida),
                                String.valueOf(nombres),
                                String.valueOf(apellido_paterno),
                                String.valueOf(apellido_materno)});

                //OBTENEMOS LA ULTIMA IDENTIFICACION INGRESADA EN LA TABLA
                Cursor c1 = db.rawQuery("  SELECT last_insert_rowid(); ", null);
                c1.moveToFirst();
                long id_insertado = c1.getInt(0);
                c1.close();
                id_pasajero = Long.toString(id_insertado);
            }
            else{
                id_pasajero="El pasajero ya se encuentra registrado.";
            }

            //GUARDAMOS O ACTUALIZAMOS LOS DATOS DE UN PASAJERO
            if(!nombres.isEmpty() && !apellido_paterno.isEmpty() && !apellido_materno.isEmpty() ){
                // The name lookup table is updated whether or not the passenger row was inserted.
                // It changes only when all three names are non-empty and nombres is not the
                // placeholder "-", so partial or placeholder names never overwrite stored ones.
                if(!nombres.equals("-")){
                    Cursor d = db.rawQuery(
                            "select count(*) from documentos where documento=?",
                            new String[]{String.valueOf(documento)});
                    d.moveToFirst();
                    num_pasajero_documento = d.getInt(0);
                    d.close();
                    // Count-then-insert adds a row only for a new document. When rows already
                    // exist, the update rewrites every row with that document.
                    if(num_pasajero_documento==0) {
                        db.execSQL("insert into documentos (documento, nombres, apellido_paterno, apellido_materno) values(?,?,?,?)",
                                new Object[]{
                                        String.valueOf(documento),
                                        nombres,
                                        apellido_paterno,
                                        apellido_materno});

                    }
                    else{
                        db.execSQL("update documentos  set nombres=?, apellido_paterno=?, apellido_materno=?"
                                + " where documento=?",
                                new Object[]{
                                        nombres,
                                        apellido_paterno,
                                        apellido_materno,
                                        String.valueOf(documento)});
                    }

                }
            }

            db.close();
        }
        return id_pasajero;
    }

    //RECUPERAMOS LOS DATOS DE LOS PASAJEROS PARA ENVIAR AL SERVIDOR
    public String[][] RecuperarPasajerosEnviar(String id_salida) {

        Log.i(TAG, "BaseDatos.RecuperarTramas()");
        // Rows are gathered into a fixed 255-row buffer, newest first, so rows beyond 255 are not
        // returned by this call.
        String[][] pasajeros = new String[255][7];
        String[][] pasajeros_properties;
        int i = 0;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM salidas_pasajeros where id_salida=? and enviado_servidor='NO' order by id desc",
                new String[]{String.valueOf(id_salida)});
        if (c.moveToFirst()) {
            do {
                //LEEMOS LOS DATOS DE LA FILA DE LA TABLA
                pasajeros[i][0] = c.getString(2);
                pasajeros[i][1] = c.getString(3);
                // Output slots per row are 0 documento, 1 hora_subida, 2 nombres, 3
                // apellido_materno, 4 apellido_paterno, 5 local id, 6 estado. Slot 6 lets the
                // receiver tell a boarding from a deletion, since eliminated rows are also flagged
                // NO.
                pasajeros[i][2] = c.getString(5);
                pasajeros[i][3] = c.getString(6);
                pasajeros[i][4] = c.getString(7);
                pasajeros[i][5] = c.getString(0);
                pasajeros[i][6] = c.getString(8);

                // The do-while tests i < 255 after incrementing, so the loop stops with i at most
                // 255 and never writes past the buffer.
                i = i + 1;
            } while (c.moveToNext() && i < 255);
        }
        c.close();
        db.close();

        // Copies the filled prefix into an exactly sized array, so callers get length i. With no
        // matching rows this is a zero-length array, never null.
        pasajeros_properties = new String[i][7];
        for (int j = 0; j < i; j++) {
            pasajeros_properties[j][0] = pasajeros[j][0];
            pasajeros_properties[j][1] = pasajeros[j][1];
            pasajeros_properties[j][2] = pasajeros[j][2];
            pasajeros_properties[j][3] = pasajeros[j][3];
            pasajeros_properties[j][4] = pasajeros[j][4];
            pasajeros_properties[j][5] = pasajeros[j][5];
            pasajeros_properties[j][6] = pasajeros[j][6];
        }
        return pasajeros_properties;
    }

    //RECUPERAMOS LOS PASAJEROS SIN NOMBRE PRONTOS A ENVIAR AL SERVIDOR PARA SER RECUPERADOS
    public String[][] RecuperarPasajerosSinNombre(String id_salida) {

        Log.i(TAG, "BaseDatos.RecuperarTramas()");
        // Returns pairs of local id and documento for rows waiting on a name lookup. They are
        // ordered by documento descending and capped at 255, like the send query.
        String[][] pasajeros = new String[255][2];
        String[][] pasajeros_properties;
        int i = 0;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM salidas_pasajeros where id_salida=? and enviado_servidor='SIN NOMBRE' order by documento desc",
                new String[]{String.valueOf(id_salida)});
        if (c.moveToFirst()) {
            do {
                //LEEMOS LOS DATOS DE LA FILA DE LA TABLA
                pasajeros[i][0] = c.getString(0);
                // Slot 0 is the row id that the name update methods match with WHERE id=?. Slot 1
                // is the document whose names are missing.
                pasajeros[i][1] = c.getString(2);
                i = i + 1;
            } while (c.moveToNext() && i < 255);
        }
        c.close();
        db.close();

        pasajeros_properties = new String[i][2];
        for (int j = 0; j < i; j++) {
            pasajeros_properties[j][0] = pasajeros[j][0];
            pasajeros_properties[j][1] = pasajeros[j][1];
        }
        return pasajeros_properties;
    }

    //RECUPERAMOS LOS PASAJEROS ACTIVOS DE UNA SALIDA
    public String[] RecuperarPasajeros( String id_salida) {

        Log.i(TAG, "BaseDatos.RecuperarTramas()");
        // Builds one display string per active passenger of the departure, newest first, with at
        // most 255 entries.
        String[] pasajeros = new String[255];
        String[] pasajeros_properties;
        String nombres="";
        int i=0;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM salidas_pasajeros where id_salida=? AND ESTADO='ACTIVO' order by id desc",
                new String[]{String.valueOf(id_salida)} );
        if(c.moveToFirst()){
            do {
                //LEEMOS LOS DATOS DE LA FILA DE LA TABLA
                nombres=c.getString(7);
                // Builds "paternal maternal, given" from columns 7, 6 and 5, skipping empty parts.
                // For example, Perez, Lopez and Ana give "Perez Lopez, Ana", and an empty maternal
                // surname gives "Perez, Ana".
                if(!c.getString(6).isEmpty()){
                    nombres=nombres+" "+c.getString(6);
                }
                if(!c.getString(5).isEmpty()){
                    nombres=nombres+", "+c.getString(5);
                }


                pasajeros[i] = c.getString(2);

                // The name suffix is added only when the given-names column is non-empty. A SIN
                // NOMBRE row therefore shows just its document, such as "123", while a named one
                // shows "123 -> Perez Lopez, Ana".
                if(!c.getString(5).isEmpty()){
                    pasajeros[i] = pasajeros[i]+ " -> "+nombres ;
                }


                i=i+1;
            }while(c.moveToNext() && i < 255 );
        }
        c.close();
        db.close();

        // Trims the 255-slot buffer to the i entries actually filled.
        pasajeros_properties =new String[i] ;
        for(int j=0 ; j<i ; j++){
            pasajeros_properties[j]=pasajeros[j];
        }
        return pasajeros_properties;
    }

    //OBTENER LA CANTIDAD DE REGISTROS DE LA TABLA SIN NOMBRES DE USUARIOS
    public long ContarPasajerosSinNombre( String id_salida ){
        Log.i(TAG, "BaseDatos.ContarTramas()");
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery("select count(*) from salidas_pasajeros where id_salida=? and enviado_servidor='SIN NOMBRE'",
                new String[]{String.valueOf(id_salida)});
        c.moveToFirst();
        // Counts rows in any estado, the same set RecuperarPasajerosSinNombre returns but without
        // its 255 cap.
        long num_pasajeros = c.getInt(0);
        c.close();
        db.close();
        return num_pasajeros;
    }

    //OBTENER LA CANTIDAD DE PASAJEROS ACTIVOS DE UNA SALIDA
    public long ContarPasajeros( String id_salida ){
        Log.i(TAG, "BaseDatos.ContarTramas()");
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery("select count(*) from salidas_pasajeros where id_salida=? AND ESTADO='ACTIVO'",
                new String[]{String.valueOf(id_salida)});
        c.moveToFirst();
        // Counts ACTIVO rows whatever their sync state, so server rows marked SI* are included;
        // this matches what RecuperarPasajeros lists, without the cap.
        long num_pasajeros = c.getInt(0);
        c.close();
        db.close();
        return num_pasajeros;
    }

    //OBTENER LA CANTIDAD DE REGISTROS POR ENVIAR AL SERVIDOR DE UNA SALIDA
    public long ContarPasajerosEnviar( String id_salida ){
        Log.i(TAG, "BaseDatos.ContarTramas()");
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery("select count(*) from salidas_pasajeros where id_salida=? and enviado_servidor='NO'",
                new String[]{String.valueOf(id_salida)});
        c.moveToFirst();
        // Includes ELIMINADO rows reset to NO, so this equals the uncapped size of what
        // RecuperarPasajerosEnviar returns.
        long valor = c.getInt(0);
        c.close();
        db.close();
        return valor;
    }

    //OBTENER LA PRIMERA SALIDA CON PASAJEROS PENDIENTES DE ENVIAR O SIN NOMBRE
    public long SalidaConPasajerosPorEnviar( ){
        Log.i(TAG, "BaseDatos.ContarTramas()");
        SQLiteDatabase db = this.getReadableDatabase();
        long referencia=0L ;
        // id_salida has integer affinity, so numeric ids compare as numbers. For example, if
        // departures 7 and 12 both have NO or SIN NOMBRE rows, this yields 7.
        Cursor c = db.rawQuery("select min(id_salida) from salidas_pasajeros where enviado_servidor='NO' or enviado_servidor='SIN NOMBRE'", null);
        c.moveToFirst();
        referencia = c.getInt(0);
        c.close();
        db.close();
        return referencia;
    }

    //MARCAMOS UN PASAJERO COMO ENVIADO AL SERVIDOR
    public void ActualizarPasajerosEnviar(String id_salida, String documento ){

        Log.i(TAG, "BaseDatos.BorrarTramas()");
        SQLiteDatabase db = this.getWritableDatabase();
        if(db != null) {
            // Marks every row for this departure and document as SI regardless of estado. Once
            // this runs, neither the boarding nor a later deletion is returned for sending again.
            db.execSQL("UPDATE salidas_pasajeros SET enviado_servidor='SI'" +
                    " WHERE  id_salida=? and " +
                    " DOCUMENTO=?",
                    new Object[]{String.valueOf(id_salida), String.valueOf(documento)});
            db.close();
        }
    }

    //MARCAMOS UN PASAJERO COMO ELIMINADO Y PENDIENTE DE ENVIAR AL SERVIDOR
    public void ActualizarPasajerosEliminar(String id_salida, String documento ){

        Log.i(TAG, "BaseDatos.BorrarTramas()");
        SQLiteDatabase db = this.getWritableDatabase();
        if(db != null) {
            // Rows are soft-deleted: estado becomes ELIMINADO and enviado_servidor returns to NO,
            // which queues the deletion for sending. The estado='ACTIVO' filter leaves rows that
            // were already eliminated untouched.
            db.execSQL("UPDATE salidas_pasajeros SET enviado_servidor='NO', estado='ELIMINADO'"
                    + " WHERE id_salida=? and "
                    + " DOCUMENTO=? and estado='ACTIVO'",
                    new Object[]{String.valueOf(id_salida), String.valueOf(documento)});
            db.close();
        }
    }

    //ACTUALIZAMOS LOS NOMBRES DE UN PASAJERO EN LA BD DE LA APP
    public void ActualizarNombrePasajero(String id_pasajero, String documento,String nombres , String apellido_paterno ,String apellido_materno  ){

        Log.i(TAG, "BaseDatos.BorrarTramas()");
        SQLiteDatabase db = this.getWritableDatabase();
        if(db != null) {
            // Writes the names to the single row with this id and resets it to NO, which moves a
            // SIN NOMBRE row into the send queue. This happens even when the names are empty or
            // "-", unlike in the V1 variant.
            db.execSQL("UPDATE salidas_pasajeros SET enviado_servidor='NO', nombres=?, apellido_paterno=?, apellido_materno=?"
                    + " WHERE id=?",
                    new Object[]{
                            String.valueOf(nombres),
                            String.valueOf(apellido_paterno),
                            String.valueOf(apellido_materno),
                            String.valueOf(id_pasajero)});
            // The same guard as in AgregaPasajeroDesdeServidor keeps empty or placeholder names
            // out of the name lookup table.
            if(!nombres.isEmpty() && !apellido_paterno.isEmpty() && !apellido_materno.isEmpty() ){
                if(!nombres.equals("-")){
                    // Delete followed by insert leaves exactly one documentos row for the
                    // document, replacing any earlier or duplicate entries.
                    db.execSQL("delete from documentos where documento=?", new Object[]{String.valueOf(documento)});
                    db.execSQL("insert into documentos (documento, nombres, apellido_paterno, apellido_materno) values(?,?,?,?)",
                            new Object[]{
                                    String.valueOf(documento),
                                    nombres,
                                    apellido_paterno,
                                    apellido_materno});
                }
            }

            db.close();
        }
    }

    //ACTUALIZAMOS LOS NOMBRES DE UN USUARIO EN LA APP
    public void ActualizarNombrePasajeroV1(String id_pasajero, String documento,String nombres , String apellido_paterno ,String apellido_materno  ){

        Log.i(TAG, "BaseDatos.ActualizarNombrePasajeroV1(), id_pasajero="+id_pasajero+", documento="+documento+", nombres="+nombres+", apellido_paterno="+apellido_paterno+", apellido_materno="+apellido_materno);
        SQLiteDatabase db = this.getWritableDatabase();
        if(db != null) {
            // Nothing changes unless all three names are present and nombres is not "-".
            // enviado_servidor is left as it was, so a SIN NOMBRE row stays queued for lookup even
            // after its names are filled in here.
            if(!nombres.isEmpty() && !apellido_paterno.isEmpty() && !apellido_materno.isEmpty() ){
                if(!nombres.equals("-")){

                    long existe_documento=0l ;

                    //VERIFICAMOS SI EL DOCUMENTO EXISTE O NO
                    Cursor c = db.rawQuery(
                                     "select count(*) from documentos where documento=?",
                                     new String[]{String.valueOf(documento)});
                    c.moveToFirst();
                    existe_documento = c.getInt(0);
                    c.close();

                    //SI NO EXISTE SE GUARDA EL REGISTRO
                    if(existe_documento==0l){
                        db.execSQL("insert into documentos (documento, nombres, apellido_paterno, apellido_materno) values(?,?,?,?)",
                                new Object[]{
                                        String.valueOf(documento),
                                        nombres,
                                        apellido_paterno,
                                        apellido_materno});
                    }
                    //SI EXISTE ACTUALIZAMOS LOS DATOS
                    else{
                        db.execSQL("update documentos  set nombres=?, apellido_paterno=?, apellido_materno=?"
                                + " where documento=?",
                                new Object[]{
                                        nombres,
                                        apellido_paterno,
                                        apellido_materno,
                                        String.valueOf(documento)});
                    }
                    //REALIZAMOS LA ACTUALIZACION EN LA TABLA CABECERA
                    db.execSQL("UPDATE salidas_pasajeros SET nombres=?, apellido_paterno=?, apellido_materno=?"
                            + " WHERE id=?",
                            new Object[]{
                                    nombres,
                                    apellido_paterno,
                                    apellido_materno,
                                    String.valueOf(id_pasajero)});
                }
            }
        }
        db.close();
    }


    //RECUPERAR LOS CAMPOS DE UNA TABLA
    public String[] RecuperarTabla(String nombre_tabla)
    {

        Log.i(TAG, "BaseDatos.RecuperarTablas()");
        SQLiteDatabase db = this.getReadableDatabase();
        // The table name is concatenated because SQLite cannot bind identifiers as parameters, and
        // a name that does not exist makes rawQuery throw.
        Cursor c = db.rawQuery( "SELECT * FROM "+nombre_tabla, null );

        // At most 2000 rows are returned, one string per row.
        String[] registros=new String[2000];
        int i=0;
        if(c.moveToFirst()){//Nos aseguramos de que existe al menos un registro
            do {
                //Recorremos el cursor hasta que no haya más registros
                registros[i]=Integer.toString(i)+"-"+ 0 +"-"+ c.getColumnName(0) +"="+ c.getString(0);
                for(int j=1;j<c.getColumnCount();j++)
                {

                    // Each row becomes newline-joined lines of the form "row-column-name=value".
                    // For example, the first documentos row starts with "0-0-id=1", then
                    // "0-1-documento=123", and continues through every column.
                    registros[i]=registros[i]+"\n"+Integer.toString(i)+"-"+Integer.toString(j)+"-"+ c.getColumnName(j) +"="+ c.getString(j);
                }
                i=i+1;
            }while(c.moveToNext() && i < 2000 );
        }
        c.close();
        db.close();

        // Trims the 2000-slot buffer to the rows read, giving a zero-length array for an empty
        // table.
        String[] registros_properties =new String[i] ;
        for(int j=0 ; j<i ; j++){
            registros_properties[j]=registros[j];
        }
        return registros_properties;
    }
}
