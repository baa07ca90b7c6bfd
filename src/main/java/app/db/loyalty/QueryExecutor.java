package app.db.loyalty;

import android.database.Cursor;

import app.api.dataset.Cell;
import app.api.dataset.Group;
import app.api.dataset.Label;
import app.api.dataset.Pair;
import app.api.dataset.Row;
import app.api.dataset.Schema;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/*
 * Format the query and run the statement
 */
public class QueryExecutor {
	/**
	 * Set once by the constructor; subclasses reach it through getDatabase.
	 */
	private SQLiteDatabase database;

	/**
	 * @param db	A connection to the database.
	 */
	public QueryExecutor(SQLiteDatabase db) {
		this.database = db;
	}

    /**
     * Replaces the group's @name parameters in its SQL with "?" placeholders and adds the
     * collected parameter values to newArgs, in placeholder order.
     */
    private String toPlaceholderSql(Group group, String[] args, List<String> newArgs) {
        // The group's name holds the SQL text, and its fields hold the named parameters as
        // key/value pairs.
        String sql = group.getName();
        List<Pair> params = group.getFields();

        StringBuilder newSql = new StringBuilder();

        // Single pass over the SQL. Characters other than '@' are copied unchanged.
        for(int i = 0; i < sql.length(); i++){
            char ch = sql.charAt(i);

            if(ch != '@') {
                newSql.append(sql.charAt(i));
                continue;//not match
            }
            
            // Holds the best parameter found for this '@'. When none matches, the '@' itself is
            // copied to the output.
            Pair matched = null;
            
            for (Pair p : params) {
            	
            	String name = p.getKey();
				String target = sql.substring(i + 1, Math.min(sql.length(), i + name.length() + 1));
				
				if(!name.equalsIgnoreCase(target)){
					continue;
				}
				
				// first or longer match; the position moves past the name once all names are compared
				if (matched == null || name.length() > matched.getKey().length()) {
					matched = p;
				}
			}

            if (matched != null) {// append the parameter value
            	i += matched.getKey().length();
                // Each replaced name adds its value, in the order the placeholders appear.
                newArgs.add(matched.getValue() == null ? null : matched.getValue().toString());
                newSql.append("?");
            }else{//not found in the parameters
            	newSql.append(sql.charAt(i));
            }
        }
        
        return newSql.toString();
    }

	/**
	 * Returns the SQLiteDatabase
	 */
	protected SQLiteDatabase getDatabase() {
		return database;
	}
	
	/**
	 * Executes the group's SQL query and returns its column labels and rows.
	 *
	 * @param group	The query and its parameters.
	 * @return The labels and records read from the cursor; both stay empty
	 * if the cursor is null.
	 */
	public Schema execute(Group group){
		List<String> sqlArgs = new ArrayList<String>();
		String sql = toPlaceholderSql(group, null, sqlArgs);
		Cursor c = getDatabase().rawQuery(sql, sqlArgs.toArray(new String[sqlArgs.size()]));
		Schema schema = new Schema();
		if (c!=null) {
		    // Labels follow the cursor's column order, so each row's cells line up with them by
		    // index.
		    for(int i=0; i<c.getColumnCount(); i++){
		    	Label label = new Label(c.getColumnName(i));
		    	schema.getLabels().add(label);
		    }
		    // moveToFirst is only called when there is at least one row. The schema keeps its
		    // labels even when no rows come back.
		    if(c.getCount() > 0){
		        c.moveToFirst();
		        while(!c.isAfterLast()){
		        	Row record = new Row(schema);
		        	for(int i=0; i<=c.getColumnCount()-1; i++){
		        		if(c.isNull(i))
		        			record.getCells().add(new Cell(null));
		        		else{
			        	    // Each cell keeps the storage type of its value. Floats are read with
			        	    // getDouble, so at double precision. String and unrecognised types are
			        	    // read as text.
			        	    switch(c.getType(i)){
				        	    case Cursor.FIELD_TYPE_BLOB: record.getCells().add(new Cell(c.getBlob(i))); break;
				        	    case Cursor.FIELD_TYPE_FLOAT: record.getCells().add(new Cell(c.getDouble(i))); break;
				        	    case Cursor.FIELD_TYPE_INTEGER: record.getCells().add(new Cell(c.getLong(i))); break;
				        	    case Cursor.FIELD_TYPE_NULL: record.getCells().add(new Cell(null)); break;
				        	    case Cursor.FIELD_TYPE_STRING:
				        	    default: record.getCells().add(new Cell(c.getString(i)));
		        			}
		        		}
		        	}
		        	schema.getRecords().add(record);
		            c.moveToNext();
		        }
		    }
		    c.close();
		}
		return schema;
	}
		
	/**
	 * Runs plain SQL by wrapping it in a Group and passing it to execute.
	 */
	public Schema query(String sql) {
		Group g = new Group(sql);
		return this.execute(g);
	}
}
