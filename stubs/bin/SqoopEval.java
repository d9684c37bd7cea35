// Part of the sqoop stand-in in stubs/bin: runs the statement of "sqoop eval" on the database
// through JDBC and prints the answer as sqoop does. Arguments: JDBC URL, user, password, statement.
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class SqoopEval {
	public static void main(String[] args) throws Exception {
		try (Connection conn = DriverManager.getConnection(args[0], args[1], args[2]);
				Statement st = conn.createStatement()) {
			if (!st.execute(args[3])) {
				System.out.println(st.getUpdateCount() + " row(s) updated.");
				return;
			}
			ResultSet rs = st.getResultSet();
			ResultSetMetaData meta = rs.getMetaData();
			int n = meta.getColumnCount();
			List<String[]> rows = new ArrayList<>();
			int[] width = new int[n];
			for (boolean head = true; head || rs.next(); head = false) {
				String[] row = new String[n];
				for (int i = 0; i < n; i++) {
					row[i] = head ? meta.getColumnLabel(i + 1) : rs.getString(i + 1);
					width[i] = Math.max(width[i], String.valueOf(row[i]).length());
				}
				rows.add(row);
			}
			String line = "-".repeat(java.util.Arrays.stream(width).map(w -> w + 3).sum() + 1);
			System.out.println(line);
			for (int r = 0; r < rows.size(); r++) {
				StringBuilder b = new StringBuilder("|");
				for (int i = 0; i < n; i++) {
					b.append(' ').append(String.format("%-" + width[i] + "s", rows.get(r)[i])).append(" |");
				}
				System.out.println(b);
				if (r == 0) {
					System.out.println(line);
				}
			}
			System.out.println(line);
		}
	}
}
